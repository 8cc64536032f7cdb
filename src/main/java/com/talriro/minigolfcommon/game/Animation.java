package com.talriro.minigolfcommon.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One animation sequence: its frames, how long each frame shows (ms), and its bounding box. getX and
 * getY are the box's origin offset, so the box's left edge is drawX - getX().
 */
public class Animation {

    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;
    private AnimationFrame[] mFrames;
    private int[] mDurations;

    /** Reads the sequence that follows the flags byte of a blob (layout in DavinciUtilities). */
    public Animation(DataInputStream dis, boolean shortCoordinates, Vector pixelIds) throws IOException {
        mX = dis.readShort();
        mY = dis.readShort();
        mWidth = dis.readShort();
        mHeight = dis.readShort();

        int frameCount = dis.readUnsignedShort();
        mDurations = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            mDurations[i] = dis.readUnsignedShort();
        }

        mFrames = new AnimationFrame[frameCount];
        for (int i = 0; i < frameCount; i++) {
            mFrames[i] = new AnimationFrame(false, this);
            mFrames[i].loadFrameData(dis, shortCoordinates, pixelIds);
        }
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

    /** Animations are loaded from blobs, not by resource id. */
    public int getRID() {
        return ResourceIDs.RID_INVALID;
    }

    public int getFrameCount() {
        return mFrames.length;
    }

    public AnimationFrame getFrame(int index) {
        return mFrames[index];
    }

    /** Time at which frame index starts showing; index getFrameCount() gives the total duration. */
    public int getFrameStart(int index) {
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += mDurations[i];
        }
        return start;
    }

    /** The frame showing at time ms; the last frame from the end of the sequence on. */
    public int getFrameAt(int ms) {
        int index = 0;
        while (index < mDurations.length - 1 && ms >= mDurations[index]) {
            ms -= mDurations[index];
            index++;
        }
        return index;
    }
}
