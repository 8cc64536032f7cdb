package com.talriro.minigolfcommon.engine3D;

import android.opengl.Matrix;

/**
 * Camera with a view (world to eye, as gluLookAt builds it) and a projection matrix, both
 * column-major as OpenGL loads them, the eye position and the six frustum planes for culling.
 */
public class DC3DCamera
{
    private final DC3DTransform mView = new DC3DTransform();
    private final DC3DTransform mProjection = new DC3DTransform();
    private float mPosX, mPosY, mPosZ;
    // Six planes (a, b, c, d) with unit normals pointing inwards: left, right, bottom, top, near, far
    private final float[] mFrustum = new float[24];
    private final DC3DTransform mTemp = new DC3DTransform();

    public DC3DCamera()
    {}

    /**
     * As gluPerspective: fovY is the vertical field of view in degrees.
     */
    public void setPerspectiveProjection(float fovY, float aspect, float near, float far)
    {
        Matrix.perspectiveM(mProjection.getMatrix(), 0, fovY, aspect, near, far);
    }

    public float[] getProjectionTransform()
    {
        return mProjection.getMatrix();
    }

    public void setProjectionTransform(float[] p)
    {
        mProjection.copyFrom(p);
    }

    public float[] getCameraTransform()
    {
        return mView.getMatrix();
    }

    public float getCameraPosX()
    {
        return mPosX;
    }

    public float getCameraPosY()
    {
        return mPosY;
    }

    public float getCameraPosZ()
    {
        return mPosZ;
    }

    /**
     * The second triple is a look direction; it and up need not be unit length or orthogonal.
     */
    public void setCameraLookAt(float ex, float ey, float ez, float dx, float dy, float dz, float ux, float uy, float uz)
    {
        setCameraLookTarget(ex, ey, ez, ex + dx, ey + dy, ez + dz, ux, uy, uz);
    }

    /**
     * As gluLookAt: the eye at e looks at the target t.
     */
    public void setCameraLookTarget(float ex, float ey, float ez, float tx, float ty, float tz, float ux, float uy, float uz)
    {
        Matrix.setLookAtM(mView.getMatrix(), 0, ex, ey, ez, tx, ty, tz, ux, uy, uz);
        mPosX = ex;
        mPosY = ey;
        mPosZ = ez;
    }

    /**
     * Extracts the planes from projection * view, so they are in world space.
     */
    public void calculateFrustum()
    {
        mTemp.set(mProjection);
        mTemp.mulRight(mView);
        final float[] m = mTemp.getMatrix();
        for (int i = 0; i < 6; i++) {
            int row = i >> 1;
            float sign = (i & 1) == 0 ? 1f : -1f;
            float a = m[3] + sign * m[row];
            float b = m[7] + sign * m[4+row];
            float cc = m[11] + sign * m[8+row];
            float d = m[15] + sign * m[12+row];
            float l = 1f / (float)Math.sqrt(a*a + b*b + cc*cc);
            mFrustum[i*4] = a * l;
            mFrustum[i*4+1] = b * l;
            mFrustum[i*4+2] = cc * l;
            mFrustum[i*4+3] = d * l;
        }
    }

    /**
     * False when the world-space sphere lies wholly outside one plane.
     */
    public boolean BoundingSphereInFrustum(DC3DBoundingSphere s)
    {
        for (int i = 0; i < 24; i += 4) {
            if (mFrustum[i]*s.mX + mFrustum[i+1]*s.mY + mFrustum[i+2]*s.mZ + mFrustum[i+3] < -s.mRadius)
                return false;
        }
        return true;
    }

    public void setFromCamera(DC3DCamera src)
    {
        mView.set(src.mView);
        mProjection.set(src.mProjection);
        System.arraycopy(src.mFrustum, 0, mFrustum, 0, 24);
        mPosX = src.mPosX;
        mPosY = src.mPosY;
        mPosZ = src.mPosZ;
    }
}
