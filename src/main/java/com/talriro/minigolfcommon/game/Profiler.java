package com.talriro.minigolfcommon.game;

/**
 * Simple code profiler class
 *
 * To use profiler:
 *
 * 1) Create a constant for each code block to be
 *  measured. One entry per thing measured.
 *  Assign it a value from 0-n
 *
 * 2) Update the TOTAL_PROFILED parameter to
 *  match the number of things measured.
 *
 * 3) Set the USE_PROFILER parameter = true
 *
 * 4) When you want to measure timing on a
 *  block of code, surround it with calls
 *  to start() and stop(), you must pass
 *  the id of the code block measured.
 *
 * 5) To see the currently accumulated timings,
 *  call the report() function, passing
 *  it a GraphicsGL that can render text.
 */
public class Profiler {

    // Setup the profiler with the names of the
    //  things that we'll measure

    public static final int
        FULL_GAME  = 0,
        CYCLE      = 1,
        DO_DRAW    = 2,
        ANIM       = 3,
        PLAYFIELD  = 4,
        HUD        = 5,
        OVERLAY    = 6,
        PARTICLE   = 7,
        MINIGAME   = 8;

    /**
     * Indexed by the constants above, so the order must match them. PLAYFIELD and PARTICLE share
     * the label "P".
     */
    public static final String[]
        NAMES = {
        "F", // FULL_GAME
        "C", // CYCLE
        "D", // DO_DRAW
        "A", // ANIM
        "P", // PLAYFIELD
        "H", // HUD
        "O", // OVERLAY
        "P", // PARTICLE
        "M", // MINIGAME
        };

    /** This is the precision of the timer */
    public static final double TIMER_PRECISION = 1; // milli-seconds

    /**
     * Must equal the number of constants. Every loop indexes smProfiled from 0 up to this value.
     */
    public static final int TOTAL_PROFILED = 9;
    /**
     * This is a compile-time constant. While false, every method that checks it returns at once.
     */
    public static final boolean USE_PROFILER = false;

    /**
     * Not allocated here. When profiling is on, it must hold TOTAL_PROFILED entries before start,
     * stop, report, stopAll or reset are used.
     */
    public static ProfiledCode[] smProfiled;

    public static final long getTime() {
        return System.currentTimeMillis();
    }
    //--------------------------------------------------
    public static int smDisplayTimer=0; // for activating or deactivating the profiles
    /**
     * Keys 1–4 turn timing on and 9 turns it off. Any other key leaves smDisplayTimer unchanged.
     */
    public static void keyEvent(int key) {
        if(Profiler.USE_PROFILER == false) {
            return;
        }
        switch(key) {
            case '1': smDisplayTimer = 1;  break;
            case '2': smDisplayTimer = 2;  break;
            case '3': smDisplayTimer = 3;  break;
            case '4': smDisplayTimer = 4;  break;

            case '9': smDisplayTimer = 0; break;
          }
    }
    //--------------------------------------------------

    // start() and stop() do nothing unless USE_PROFILER is set

    public static void start(int arrIndex) {
        if(Profiler.USE_PROFILER == false) {
            return;
        }
        // Timing is recorded only while smDisplayTimer is nonzero.
        if (smDisplayTimer != 0)
            smProfiled[arrIndex].startTime();
    }

    public static void stop(int arrIndex) {
        if(Profiler.USE_PROFILER == false) {
            return;
        }
        if (smDisplayTimer != 0)
            smProfiled[arrIndex].stopTime();
    }

    public static void compare(int arrIndex1, int arrIndex2, GraphicsGL g, int col) {
    }



    public static void report(GraphicsGL g) {
        if(Profiler.USE_PROFILER == false) {
            return;
        }

        int col = 0;

        for(int i=0; i < Profiler.TOTAL_PROFILED; i++) {
            smProfiled[i].report(g, col);
        }

              for(int i=0; i < Profiler.TOTAL_PROFILED; i++) {
                  smProfiled[i].report(g,0);
              }
    }

    /**
     * Calls stopTime on every entry. This adds the time since each entry's last start and counts a
     * call even for blocks that were never started.
     */
    public static void stopAll() {
        if(Profiler.USE_PROFILER == false) {
            return;
        }
        for(int i=0; i < Profiler.TOTAL_PROFILED; i++) {
            Profiler.smProfiled[i].stopTime();
        }
    }

    public static void reset() {
        if(Profiler.USE_PROFILER == false) {
            return;
        }
        for(int i=0; i < Profiler.TOTAL_PROFILED; i++) {
            smProfiled[i].reset();
        }
    }

}
