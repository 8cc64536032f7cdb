/*
 * Base for course objects: holds position, rotation, type and a cached world bounding sphere. It
 * supplies no-op or default hooks for update, reset, particles, background setup and illegal-area
 * correction, which subclasses override as needed.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectGeneric {
    public int mType;
    public float mX, mY, mZ;
    public int mRotation;
    protected float mBoundingX, mBoundingY, mBoundingZ, mBoundingRadius;


    public ObjectGeneric(int type, float x, float y, float z, int rotation) {
        mType = type;
        mX = x;
        mY = y;
        mZ = z;
        mRotation = rotation;
        // The radius stays -1 until calculateBoundingSphere fills in real bounds.
        mBoundingRadius = -1;
    }

    public void setPos(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public DC3DMesh getMesh() {
        return null;
    }

    public DC3DMesh getCollisionMesh() {
        return null;
    }


    /**
     * Adds a fresh scene node on every call, built as a translation, an optional rotation about
     * the Y axis, then a uniform WORLD_SCALE. The node gets the cached bounding sphere rather than
     * a recomputed one.
     */
    public void render(Engine3D engine) {
        DC3DSceneNode node = engine.getSceneManager().addNode();
        node.attachMesh(getMesh());
        node.getTransform().postTranslateFast(mX, mY, mZ);
        if (mRotation > 0)
            node.getTransform().postRotate((0.25f * mRotation), 0,1,0);
        node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);

        setBoundingSphere(node);
    }

    public void renderParticles(Engine3D engine) {
    }

    public void addToBackgroundSceneManager(DC3DSceneManager sceneManager) {
    }

    public void fixAlpha() {
    }

    /**
     * Uses the same transform order as render, applied to the subclass's getMesh; the base getMesh
     * returns null, so this needs an overriding class whose mesh is already loaded. Each call
     * overwrites Engine3D's shared scratch objects, so their values are copied into fields at
     * once.
     */
    protected void calculateBoundingSphere() {
        Engine3D.mTempTransform.setIdentity();
        Engine3D.mTempTransform.postTranslateFast(mX, mY, mZ);
        if (mRotation > 0)
            Engine3D.mTempTransform.postRotate((0.25f * mRotation), 0,1,0);
        Engine3D.mTempTransform.postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
        Engine3D.mTempBounds.calculateFromMesh(getMesh(), Engine3D.mTempTransform);
        mBoundingX = Engine3D.mTempBounds.mX;
        mBoundingY = Engine3D.mTempBounds.mY;
        mBoundingZ = Engine3D.mTempBounds.mZ;
        mBoundingRadius = Engine3D.mTempBounds.mRadius;
    }

    protected void setBoundingSphere(DC3DSceneNode node) {
        node.setBoundingSphere(mBoundingX, mBoundingY, mBoundingZ, mBoundingRadius);
    }

    public void update(int dt) {
    }

    public void reset() {
    }

    public boolean isInIllegalArea(float x, float y, float z) {
        return false;
    }

    public float getCorrectionX() {
        return 0;
    }

    public float getCorrectionZ() {
        return 0;
    }

}
