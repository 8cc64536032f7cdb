/*
 * Draws a flag pole mesh that starts fading out once the ball comes within a horizontal radius of
 * it. checkForRemove sets the removed flag, update then counts mTimer down from FADE_OUT_TIME to
 * zero, and render turns the time left into mesh alpha until the pole is no longer drawn; reset
 * restores full visibility.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectFlagPole extends ObjectGeneric {
    private boolean mIsRemoved;

    /**
     * Milliseconds of fade left; it stays at FADE_OUT_TIME until removal, then drops to 0, at
     * which point the pole stops rendering.
     */
    private int mTimer;
    private static final int FADE_OUT_TIME = 800;
    public static DC3DMesh smMesh;

    ObjectFlagPole(float x, float y, float z) {
        super(51, x, y, z, 0);
        mIsRemoved = false;
        mTimer = FADE_OUT_TIME;
        calculateBoundingSphere();
    }

    public static void loadMesh() {
        smMesh = new DC3DMesh();
        byte[] data = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_FLAG_POLE);
        smMesh.createFromFile(data);
    }

    public DC3DMesh getMesh() {
        return smMesh;
    }

    public void update(int dt) {
        if (mIsRemoved == true) {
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
                // Alpha scales linearly with the time left: with mTimer 400, a = 400*255/800 =
                // 127, giving color 0x7FFFFFFF.
                int a = (mTimer * 255) / FADE_OUT_TIME;
                int color = 0x00FFFFFF;
                color |= (a << 24);
                node.setColor(color);
            }

            setBoundingSphere(node);
        }
    }

    public void reset() {
        mIsRemoved = false;
        mTimer = FADE_OUT_TIME;
    }

    public void checkForRemove(float ballX, float ballY, float ballZ) {
        if (mIsRemoved == false) {
            // Only the X and Z distances are compared, so ball height is ignored; comparing
            // squared values avoids a square root.
            final float RADIUS = 120.0f * GameEngine.WORLD_SCALE;
            float dx = mX - ballX;
            float dz = mZ - ballZ;
            if (((dx * dx) + (dz * dz)) < (RADIUS * RADIUS))
                mIsRemoved = true;
        }
    }
}
