/*
 * Controls a lid over the hole: a physics sphere that blocks the ball while placed, plus a mesh
 * that fades out once the lid is removed. placeOnHole puts the body just below the lid's position
 * and restores full visibility; removeFromHole moves the body far below the course and starts the
 * fade, which update counts down and render applies as alpha.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectHoleLid extends ObjectGeneric {
    private int mPhysicsIndex;
    private boolean mIsOpen;
    public static DC3DMesh smMesh;
    private int mTimer;
    private static final int FADE_OUT_TIME = 1000;

    ObjectHoleLid(int index, float x, float y, float z) {
        super(50, x, y, z, 0);

        final float diameter = 40.0f * GameEngine.WORLD_SCALE;

        mPhysicsIndex = index;
        // The value named diameter is passed as the sphere's size; the body is not positioned
        // until placeOnHole runs.
        PhysicsAPI.addSphereGeometryToAnimatedBody(index, diameter, 0);
        PhysicsAPI.setAnimatedBodyActive(index, true);

        mIsOpen = false;
        mTimer = FADE_OUT_TIME;

        calculateBoundingSphere();
    }

    public static void loadMesh() {
        smMesh = new DC3DMesh();
        byte[] data = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_HOLE_LID);
        smMesh.createFromFile(data);
    }

    public DC3DMesh getMesh() {
        return smMesh;
    }

    public void update(int dt) {
        if (mIsOpen == true) {
            mTimer = Math.max(mTimer - dt, 0);
        }
    }

    public void render(Engine3D engine) {
        if (mTimer > 0) {
            DC3DSceneNode node = engine.getSceneManager().addNode();
            node.attachMesh(getMesh());
            node.getTransform().postTranslateFast(mX, mY, mZ);
            if (mRotation > 0)
                node.getTransform().postRotate((0.25f * mRotation), 0,1,0);
            node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);

            if (mTimer < FADE_OUT_TIME) {
                node.setColorEnabled(true);
                // With mTimer 250 of 1000, a = 250*255/1000 = 63, giving color 0x3FFFFFFF.
                int a = (mTimer * 255) / FADE_OUT_TIME;
                int color = 0x00FFFFFF;
                color |= (a << 24);
                node.setColor(color);
            }

            setBoundingSphere(node);
        }
    }

    public void placeOnHole() {
        PhysicsAPI.setAnimatedBodyActive(mPhysicsIndex, true);
        PhysicsAPI.setAnimatedBodyPosition(mPhysicsIndex, mX, mY - 6.0f * GameEngine.WORLD_SCALE, mZ);
        mIsOpen = false;
        mTimer = FADE_OUT_TIME;
    }

    /**
     * The body stays active here; placeOnHole reactivates it and moves it back.
     */
    public void removeFromHole() {
        // move the physics body far below the course
        PhysicsAPI.setAnimatedBodyPosition(mPhysicsIndex, 0, -100.0f, 0);
        mIsOpen = true;
    }
}
