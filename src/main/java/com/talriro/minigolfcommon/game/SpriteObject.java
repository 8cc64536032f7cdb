package com.talriro.minigolfcommon.game;

/**
 * Plays an animation: the current animation, frame and elapsed time (ms). ResourceManager keeps one
 * instance per animation id, shared by every caller, so callers set the frame they need before use.
 */
public class SpriteObject {

    private final Animation[] mAnimations;
    private Animation mAnimation;
    private int mFrame;
    private int mElapsedTime;
    private boolean mPlayOnce;

    /** With loop false each animation plays once. */
    public SpriteObject(Animation[] animations, boolean loop) {
        mAnimations = animations;
        setAnimation(0, loop ? -1 : 1, false);
    }

    /**
     * Starts animation anim from its first frame. loops 1 plays it once and then holds the last frame;
     * any other value (the nested draw passes -2) loops it. Every caller passes false for the flag,
     * which changes nothing.
     */
    public void setAnimation(int anim, int loops, boolean flag) {
        mAnimation = mAnimations[anim];
        mPlayOnce = loops == 1;
        mFrame = 0;
        mElapsedTime = 0;
    }

    public void setAnimationFrame(int frame) {
        mFrame = frame;
        mElapsedTime = mAnimation.getFrameStart(frame);
    }

    /** Shows the frame of time ms. An animation whose durations are all 0 keeps its frame. */
    public void setElapsedTime(int ms) {
        int total = mAnimation.getFrameStart(mAnimation.getFrameCount());
        if (total > 0) {
            ms = mPlayOnce ? Math.min(ms, total) : ms % total;
            mFrame = mAnimation.getFrameAt(ms);
        }
        mElapsedTime = ms;
    }

    public void logicUpdate(int dt) {
        setElapsedTime(mElapsedTime + dt);
    }

    public int getFrameCount() {
        return mAnimation.getFrameCount();
    }

    /** Box id of the current frame, or null. */
    public CollisionBox getCollisionBox(int id) {
        return mAnimation.getFrame(mFrame).getCollisionBox(id);
    }

    public void draw(GraphicsGL g, int x, int y) {
        mAnimation.getFrame(mFrame).doDraw(g, x, y, mElapsedTime);
    }

    public void drawScaled(GraphicsGL g, int x, int y, float scaleX, float scaleY) {
        mAnimation.getFrame(mFrame).doDraw(g, x, y, scaleX, scaleY, mElapsedTime);
    }

    public Animation getCurrentAnimationData() {
        return mAnimation;
    }

    /** Bounding-box size of the current animation. */
    public int getWidth() {
        return mAnimation.getWidth();
    }

    public int getHeight() {
        return mAnimation.getHeight();
    }

    /** Distance from the bounding box's left / top edge to the draw point. */
    public int getPivotX() {
        return mAnimation.getX();
    }

    public int getPivotY() {
        return mAnimation.getY();
    }

    public int getFrameWidth() {
        return mAnimation.getFrame(mFrame).getWidth();
    }

    public int getFrameHeight() {
        return mAnimation.getFrame(mFrame).getHeight();
    }
}
