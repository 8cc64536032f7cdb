/*
 * Holds one player's state: character, type (HUMAN_PLAYER or COMPUTER_PLAYER), done flag, hit
 * count and a saved ball position.
 */
package com.talriro.minigolfcommon.game;

public class PlayerState {
    public static final int HUMAN_PLAYER = 0;
    public static final int COMPUTER_PLAYER = 1;

    public int     mPlayerCharacter;
    public int     mPlayerType;
    public boolean isDone;
    public int     mNumberOfHits;
    public float   mBallX, mBallY, mBallZ;

    /**
     * Clears only the done flag and the hit count; character, type and ball position carry over.
     */
    public void reset() {
        isDone = false;
        mNumberOfHits = 0;
    }

    public void setBallPos(float x_, float y_, float z_) {
        mBallX = x_;
        mBallY = y_;
        mBallZ = z_;
    }
    public void setBallPos(BallObject ball) {
        mBallX = ball.getX();
        mBallY = ball.getY();
        mBallZ = ball.getZ();
    }


}
