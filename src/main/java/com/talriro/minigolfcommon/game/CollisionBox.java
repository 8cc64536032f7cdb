package com.talriro.minigolfcommon.game;

/**
 * An immutable rectangle of an animation frame, in the frame's local coordinates (the origin is the
 * point the frame is drawn at), with the id the frame data gives it.
 */
public class CollisionBox {

    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final int mId;

    public CollisionBox(int x, int y, int width, int height, int id) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mId = id;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getId() {
        return mId;
    }
}
