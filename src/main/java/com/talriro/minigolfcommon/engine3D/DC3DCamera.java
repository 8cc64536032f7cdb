package com.talriro.minigolfcommon.engine3D;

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
        float f = 1f / (float)Math.tan(Math.toRadians(fovY) * 0.5);
        final float[] p = mProjection.getMatrix();
        for (int i = 0; i < 16; i++)
            p[i] = 0f;
        p[0] = f / aspect;
        p[5] = f;
        p[10] = (far + near) / (near - far);
        p[11] = -1f;
        p[14] = 2f * far * near / (near - far);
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
        DC3DVec4f f = DC3DVec4f.TempVectorPool.get(tx - ex, ty - ey, tz - ez, 0f);
        DC3DVec4f up = DC3DVec4f.TempVectorPool.get(ux, uy, uz, 0f);
        DC3DVec4f s = DC3DVec4f.TempVectorPool.get();
        DC3DVec4f u = DC3DVec4f.TempVectorPool.get();
        f.normalize();
        s.cross(f, up);
        s.normalize();
        u.cross(s, f);

        final float[] v = mView.getMatrix();
        v[0] = s.x;  v[4] = s.y;  v[8] = s.z;
        v[1] = u.x;  v[5] = u.y;  v[9] = u.z;
        v[2] = -f.x; v[6] = -f.y; v[10] = -f.z;
        v[3] = 0f;   v[7] = 0f;   v[11] = 0f;
        v[12] = -(s.x*ex + s.y*ey + s.z*ez);
        v[13] = -(u.x*ex + u.y*ey + u.z*ez);
        v[14] = f.x*ex + f.y*ey + f.z*ez;
        v[15] = 1f;
        mPosX = ex;
        mPosY = ey;
        mPosZ = ez;

        DC3DVec4f.TempVectorPool.release(u);
        DC3DVec4f.TempVectorPool.release(s);
        DC3DVec4f.TempVectorPool.release(up);
        DC3DVec4f.TempVectorPool.release(f);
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
