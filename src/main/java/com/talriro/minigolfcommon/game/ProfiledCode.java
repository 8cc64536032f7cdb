/*
 * Accumulates elapsed milliseconds and a call count for one named code block, timed between
 * startTime and stopTime. The timing calls return at once while Profiler.USE_PROFILER is false.
 */
package com.talriro.minigolfcommon.game;

public class ProfiledCode {
public String mName;
private int mTotalCalls;
public long mTotalTime;
private long mStartTime;
private boolean mActive;

public ProfiledCode (String name) {
    // With profiling off, the name is left null.
    if(Profiler.USE_PROFILER == false) {
        return;
    }

    mName = name;
    mTotalCalls = 0;
}

public void reset() {
    mTotalCalls = 0;
    mTotalTime = 0;
    mStartTime = Profiler.getTime();
}

public void startTime() {
    if(Profiler.USE_PROFILER == false) {
        return;
    }

    mStartTime = Profiler.getTime();
}

public void stopTime() {
    if(Profiler.USE_PROFILER == false) {
        return;
    }

    // Elapsed milliseconds are multiplied by TIMER_PRECISION (1), and the compound assignment
    // narrows the result back to long.
    mTotalTime += (Profiler.getTime() - mStartTime) * Profiler.TIMER_PRECISION;
    mTotalCalls++;
}

public void report(GraphicsGL g, int y) {
}
}
