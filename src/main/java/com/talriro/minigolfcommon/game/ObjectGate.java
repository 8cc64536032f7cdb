/*
 * Runs a gate whose moving part rises and falls on a fixed timed cycle, and moves a physics box so
 * it blocks the path only while the part is low. The static loadMesh must run before any gate is
 * built, since the constructor reads the box sizes and the moving-part mesh it sets, which are
 * zero or null until then. update advances the state machine, derives the elevation and
 * repositions the box through setBox when the elevation crosses half of MAX_EVEVATION; render then
 * rebuilds the moving part's transform from that elevation. addToBackgroundSceneManager must
 * create both scene nodes before render or fixAlpha runs.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectGate extends ObjectGeneric {
    public static DC3DMesh smMesh;
    public static DC3DMesh smCollisionMesh;
    private static float BOX_DIM_X, BOX_DIM_Y, BOX_DIM_Z, BOX_OFFSET_X;
    private static float MAX_EVEVATION;

    /**
     * Whether the physics box sits at mY and blocks the path; it starts false, so the first update
     * lowers the box while the elevation is 0.
     */
    private boolean isDown;
    public static DC3DMesh smMovingPartMesh;
    /**
     * The cycle runs DOWN 2000 ms, MOVING_UP 500 ms, UP 2000 ms, MOVING_DOWN 200 ms, then returns
     * to DOWN; mState starts at STATE_DOWN.
     */
    private int mState;
    private int mTimer;
    private static final int STATE_DOWN = 0;
    private static final int STATE_MOVING_UP = 1;
    private static final int STATE_UP = 2;
    private static final int STATE_MOVING_DOWN = 3;
    private static final int STATE_DOWN_DURATION = 2000;
    private static final int STATE_MOVING_UP_DURATION = 500;
    private static final int STATE_UP_DURATION = 2000;
    private static final int STATE_MOVING_DOWN_DURATION = 200;
    protected float mMovingPartBoundingX, mMovingPartBoundingY, mMovingPartBoundingZ, mMovingPartBoundingRadius;
    protected DC3DSceneNode mSceneNodeMain, mSceneNodeSecondary;
    private int mIndex;



    public static void loadMesh() {
        smMesh = new DC3DMesh();
        byte[] data = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_GATE);
        smMesh.createFromFile(data);

        smMovingPartMesh = new DC3DMesh();
        data = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_GATE_DOOR);
        smMovingPartMesh.createFromFile(data);

        smCollisionMesh = new DC3DMesh();
        data = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_GATE_COLLISION_MESH);
        smCollisionMesh.createFromFile(data);
        MAX_EVEVATION = 40.0f * GameEngine.WORLD_SCALE;
        BOX_DIM_X = 5.0f * GameEngine.WORLD_SCALE;
        BOX_DIM_Y = 40.0f * GameEngine.WORLD_SCALE;
        BOX_DIM_Z = 80.0f * GameEngine.WORLD_SCALE;
        BOX_OFFSET_X = 0.0f * GameEngine.WORLD_SCALE;
    }

    public ObjectGate(int idx, float x, float y, float z, int rotation) {
        super(5, x, y, z, rotation);

        // idx is the animated physics body index that setBox later moves.
        mIndex = idx;

        float boxDimX, boxDimY, boxDimZ;
        boxDimX = BOX_DIM_X;
        boxDimY = BOX_DIM_Y;
        boxDimZ = BOX_DIM_Z;
        // For rotations 1 and 3 the box's X and Z extents are swapped so it stays aligned with the
        // rotated gate.
        if(rotation == 1 || rotation == 3){
            boxDimX = BOX_DIM_Z;
            boxDimZ = BOX_DIM_X;
        }
        PhysicsAPI.addBoxGeometryToAnimatedBody(idx, boxDimX, boxDimY, boxDimZ, 2);
        PhysicsAPI.setAnimatedBodyActive(idx, true);

        calculateBoundingSphere();
        calculateMovingPartBoundingSphere();
    }

    public void update(int dt) {
        // A state ends only once its time is strictly exceeded; switchState resets mTimer to 0, so
        // any overshoot past the duration is dropped.
        mTimer += dt;
        switch (mState) {
            case STATE_DOWN:
                if (mTimer > STATE_DOWN_DURATION) {
                    switchState(STATE_MOVING_UP);
                }
                break;
            case STATE_MOVING_UP:
                if (mTimer > STATE_MOVING_UP_DURATION) {
                    switchState(STATE_UP);
                }
                break;
            case STATE_UP:
                if (mTimer > STATE_UP_DURATION) {
                    switchState(STATE_MOVING_DOWN);
                }
                break;
            case STATE_MOVING_DOWN:
                if (mTimer > STATE_MOVING_DOWN_DURATION) {
                    switchState(STATE_DOWN);
                }
                break;
        }
        // The elevation is read after any state switch, so it uses the new state's timer. The
        // threshold is crossed at mTimer 250 while moving up and at 100 while moving down; the
        // isDown checks make each crossing move the box only once.
        float elevation = getElevation();
        if (elevation > MAX_EVEVATION*0.5f  && isDown){
            // lift the collision box out of the way
            setBox(false);
            isDown = false;
        }else if(elevation <= MAX_EVEVATION*0.5f  && !isDown){
            // lower the collision box to block the path
            setBox(true);
            isDown = true;
        }
    }

    /**
     * The parameter shadows the field. When lowered, the box sits at the gate's base; when raised,
     * it is lifted by BOX_DIM_Y. The offset direction depends on the rotation, but BOX_OFFSET_X is
     * loaded as 0, so the offset is zero.
     */
    private void setBox(boolean isDown){
        float posOffsetX = 0.0f;
        float posOffsetZ = 0.0f;
        switch (mRotation) {
            case 0:
                posOffsetX = -BOX_OFFSET_X;
                break;
            case 1:
                posOffsetZ = BOX_OFFSET_X;
                break;
            case 2:
                posOffsetX = BOX_OFFSET_X;
                break;
            case 3:
                posOffsetZ = -BOX_OFFSET_X;
                break;
            default:
                break;
        }
        if(isDown)
            PhysicsAPI.setAnimatedBodyPosition(mIndex, mX+posOffsetX, mY, mZ+posOffsetZ);
        else
            PhysicsAPI.setAnimatedBodyPosition(mIndex, mX+posOffsetX, mY+BOX_DIM_Y, mZ+posOffsetZ);
}

    private void switchState(int newState) {
        mState = newState;
        mTimer = 0;
    }

    /**
     * Creates the frame node once, with a fixed transform and bounding sphere; the moving part's
     * node is created here and gets its transform on each render.
     */
    public void addToBackgroundSceneManager(DC3DSceneManager sceneManager) {
        mSceneNodeMain = sceneManager.addNode();
        mSceneNodeMain.attachMesh(smMesh);
        mSceneNodeMain.getTransform().postTranslateFast(mX, mY, mZ);
        if (mRotation > 0)
            mSceneNodeMain.getTransform().postRotate((0.25f * mRotation), 0,1,0);
        mSceneNodeMain.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
        setBoundingSphere(mSceneNodeMain);
        mSceneNodeMain.setDrawingOrder(1);

        mSceneNodeSecondary = sceneManager.addNode();
        mSceneNodeSecondary.attachMesh(smMovingPartMesh);
        mSceneNodeSecondary.setDrawingOrder(1);
    }

    /**
     * Copies the frame node's drawing order and color onto the moving part so both are drawn with
     * the same alpha.
     */
    public void fixAlpha() {
        mSceneNodeSecondary.setDrawingOrder(mSceneNodeMain.getDrawingOrder());
        mSceneNodeSecondary.setColor(mSceneNodeMain.getColor());
        mSceneNodeSecondary.setColorEnabled(mSceneNodeMain.getColorEnabled());
    }

    public void render(Engine3D engine) {
        // The transform is rebuilt every frame because the translation changes with elevation; the
        // precomputed bounding sphere is lifted by the same elevation instead of being
        // recalculated.
        mSceneNodeSecondary.getTransform().setIdentity();
        float elev = getElevation();
        mSceneNodeSecondary.getTransform().postTranslateFast(mX, mY + elev, mZ);
        if (mRotation > 0)
            mSceneNodeSecondary.getTransform().postRotate((0.25f * mRotation), 0,1,0);
        mSceneNodeSecondary.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
        mSceneNodeSecondary.setBoundingSphere(mMovingPartBoundingX, mMovingPartBoundingY + elev, mMovingPartBoundingZ, mMovingPartBoundingRadius);
    }

    /**
     * Computed once, at zero elevation, through the shared Engine3D scratch transform and bounds;
     * the results are copied into fields right away.
     */
    private void calculateMovingPartBoundingSphere() {
        Engine3D.mTempTransform.setIdentity();
        Engine3D.mTempTransform.postTranslateFast(mX, mY, mZ);
        if (mRotation > 0)
            Engine3D.mTempTransform.postRotate((0.25f * mRotation), 0,1,0);
        Engine3D.mTempTransform.postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
        Engine3D.mTempBounds.calculateFromMesh(smMovingPartMesh, Engine3D.mTempTransform);
        mMovingPartBoundingX = Engine3D.mTempBounds.mX;
        mMovingPartBoundingY = Engine3D.mTempBounds.mY;
        mMovingPartBoundingZ = Engine3D.mTempBounds.mZ;
        mMovingPartBoundingRadius = Engine3D.mTempBounds.mRadius;
    }

    private float getElevation() {
        float elevation;
        switch (mState) {
            case STATE_MOVING_UP:
                // Linear lift: at mTimer 250 of 500, the elevation is half of MAX_EVEVATION.
                elevation = (MAX_EVEVATION * mTimer) / (STATE_MOVING_UP_DURATION * 1.0f);
                break;
            case STATE_UP:
                elevation = MAX_EVEVATION;
                break;
            case STATE_MOVING_DOWN:
                // The part falls from MAX_EVEVATION to 0 over 200 ms and is at half height at
                // mTimer 100.
                elevation = MAX_EVEVATION - ((MAX_EVEVATION * mTimer) / (STATE_MOVING_DOWN_DURATION * 1.0f));
                break;
            default:
                elevation = 0;
                break;
        }
        return elevation;
    }

    /**
     * Restarts in STATE_UP with the box raised, so the gate begins open for 2000 ms.
     */
    public void reset() {
        switchState(STATE_UP);
        isDown = false;
        setBox(isDown);
    }

    public DC3DMesh getMesh() {
        return smMesh;
    }

    public DC3DMesh getCollisionMesh() {
        return smCollisionMesh;
    }
}
