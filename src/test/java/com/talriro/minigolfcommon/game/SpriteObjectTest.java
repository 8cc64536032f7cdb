/*
 * Checks how SpriteObject picks a frame in the two-frame animation from
 * DavinciUtilitiesTest.twoFrameBlob, whose frames last 100 and 200 ms, giving a 300 ms cycle.
 * setElapsedTime jumps to a time, logicUpdate advances it, and setAnimation with false plays the
 * frames once.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Frame selection by elapsed time over frames of 100 and 200 ms, looping or played once. */
public class SpriteObjectTest {

    private static SpriteObject sprite() throws Exception {
        return new SpriteObject(DavinciUtilities.loadAnimation(DavinciUtilitiesTest.twoFrameBlob(), null), true);
    }

    private static int frame(SpriteObject sprite) {
        // The two frames are told apart by width: 30 pixels means frame 0, any other width means
        // frame 1.
        return sprite.getFrameWidth() == 30 ? 0 : 1;
    }

    @Test
    public void elapsedTimeSelectsTheFrameShowingThen() throws Exception {
        SpriteObject sprite = sprite();
        // 99 ms is still inside frame 0's 100 ms; frame 1 begins at 100.
        sprite.setElapsedTime(99);
        assertEquals(0, frame(sprite));
        sprite.setElapsedTime(100);
        assertEquals(1, frame(sprite));
    }

    @Test
    public void loopingWrapsAfterTheLastFrame() throws Exception {
        SpriteObject sprite = sprite();
        // 250 ms falls in frame 1, which spans 100 to 300. Another 100 makes 350, which wraps to
        // 50 in the next cycle, so frame 0.
        sprite.logicUpdate(250);
        assertEquals(1, frame(sprite));
        sprite.logicUpdate(100);
        assertEquals(0, frame(sprite));
    }

    @Test
    public void playOnceHoldsTheLastFrame() throws Exception {
        SpriteObject sprite = sprite();
        // Frames 0 to 1 played once: after 1250 ms, well past 300, frame 1 must still show.
        sprite.setAnimation(0, 1, false);
        sprite.logicUpdate(250);
        sprite.logicUpdate(1000);
        assertEquals(1, frame(sprite));
    }

    @Test
    public void updatesContinueFromASetFrame() throws Exception {
        SpriteObject sprite = sprite();
        // Starting at frame 1 means starting at 100 ms. Adding 150 gives 250, still frame 1;
        // adding 50 more gives 300, the end of the cycle, which wraps to frame 0.
        sprite.setAnimationFrame(1);
        sprite.logicUpdate(150);
        assertEquals(1, frame(sprite));
        sprite.logicUpdate(50);
        assertEquals(0, frame(sprite));
    }
}
