/*
 * Turns a screen tap into a world point on a horizontal plane by casting a ray from the camera
 * through the tap. unprojectPoint stores the hit in three fields read by the getters, and the
 * temporary matrix and vectors are reused between calls.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DCamera;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;
import com.talriro.minigolfcommon.engine3D.DC3DVec4f;

public class MousePicker {

    private float mClickPointX;
    private float mClickPointY;
    private float mClickPointZ;

    private DC3DTransform mTmpMat = new DC3DTransform();
    private DC3DVec4f mP1Vec = new DC3DVec4f();
    private DC3DVec4f mP2Vec = new DC3DVec4f();

    public float getClickPointX() {
        return mClickPointX;
    }

    public float getClickPointY() {
        return mClickPointY;
    }

    public float getClickPointZ() {
        return mClickPointZ;
    }

    public void unprojectPoint(int mouseX, int mouseY, int screenW, int screenH, DC3DCamera camera, float planeY) {
        // x, y : <-1; 1>
        float aspectR = (float)GLRenderer._width / (float)GLRenderer._height;
        // Maps the pixel to -1..1 with Y flipped upward and scales X by the renderer's aspect; the
        // screen centre gives (0, 0).
        float normMouseX = aspectR * (((float)mouseX / (0.5f * (float)screenW)) - 1f);
        float normMouseY = -(((float)mouseY * 1f / (0.5f * (float)screenH)) - 1f);

        float fovTan = 1f / camera.getProjectionTransform()[5];
        float ratioX =  -fovTan * normMouseX;
        float ratioY =  -fovTan * normMouseY;

        float near = 10f;
        float far = 1000f;

        // Two points on the view ray at camera-space depths 10 and 1000, looking down -Z, are
        // moved to world space by the inverse camera transform.
        float p1X = -ratioX * near;
        float p1Y = -ratioY * near;
        float p1Z = -near;
        float p2X = -ratioX * far;
        float p2Y = -ratioY * far;
        float p2Z = -far;

        mTmpMat.copyFrom(camera.getCameraTransform());
        mTmpMat.invert();

        mP1Vec.x = p1X;
        mP1Vec.y = p1Y;
        mP1Vec.z = p1Z;
        mP1Vec.w = 1f;
        mTmpMat.transform(mP1Vec);

        mP2Vec.x = p2X;
        mP2Vec.y = p2Y;
        mP2Vec.z = p2Z;
        mP2Vec.w = 1f;
        mTmpMat.transform(mP2Vec);

        float targetY = planeY;

        // Line parameter where the ray crosses y = planeY: p1.y 20, p2.y -80 and planeY 0 give t
        // 0.2.
        float t = (targetY - mP1Vec.y) / (mP2Vec.y - mP1Vec.y);

        float targetX = mP1Vec.x + (mP2Vec.x - mP1Vec.x) * t;
        float targetZ = mP1Vec.z + (mP2Vec.z - mP1Vec.z) * t;

        mClickPointX = targetX;
        mClickPointY = targetY;
        mClickPointZ = targetZ;
    }
}
