package com.talriro.minigolfcommon.engine3D;

import android.opengl.Matrix;

import java.util.Vector;

/**
 * 4x4 matrix stored as OpenGL takes it: column-major, element (row r, column c) at [c*4+r], the
 * translation in [12..14]. The post* operations multiply on the right (M = M * Op), like glRotatef
 * and friends, so the last one applied acts first on a vertex.
 */
public class DC3DTransform
{
    private final float[] m = new float[16];

    public DC3DTransform()
    {
        setIdentity();
    }

    public DC3DTransform(DC3DTransform copy)
    {
        set(copy);
    }

    /**
     * The backing array itself, not a copy: writes change the transform.
     */
    public float[] getMatrix()
    {
        return m;
    }

    public void setIdentity()
    {
        for (int i = 0; i < 16; i++)
            m[i] = (i % 5 == 0) ? 1f : 0f;
    }

    public void set(DC3DTransform copy)
    {
        System.arraycopy(copy.m, 0, m, 0, 16);
    }

    public void copyFrom(float[] src)
    {
        System.arraycopy(src, 0, m, 0, 16);
    }

    public void postTranslate(float x, float y, float z)
    {
        for (int i = 0; i < 4; i++)
            m[12+i] += m[i]*x + m[4+i]*y + m[8+i]*z;
    }

    /**
     * Only adds to the translation, which equals postTranslate when the 3x3 part is identity.
     */
    public void postTranslateFast(float x, float y, float z)
    {
        m[12] += x;
        m[13] += y;
        m[14] += z;
    }

    /**
     * Rotates by turns * 360 degrees about the axis, in glRotatef's direction.
     */
    public void postRotate(float turns, float ax, float ay, float az)
    {
        float l = (float)Math.sqrt(ax*ax + ay*ay + az*az);
        ax /= l;
        ay /= l;
        az /= l;
        double a = turns * 2.0 * Math.PI;
        float c = (float)Math.cos(a);
        float s = (float)Math.sin(a);
        float t = 1f - c;
        postMul3(t*ax*ax + c, t*ax*ay + s*az, t*ax*az - s*ay,
                 t*ax*ay - s*az, t*ay*ay + c, t*ay*az + s*ax,
                 t*ax*az + s*ay, t*ay*az - s*ax, t*az*az + c);
    }

    /**
     * Rotates by the quaternion (x, y, z, w), normalised first.
     */
    public void postRotateQuat(float x, float y, float z, float w)
    {
        float l = (float)Math.sqrt(x*x + y*y + z*z + w*w);
        x /= l;
        y /= l;
        z /= l;
        w /= l;
        postMul3(1 - 2*(y*y + z*z), 2*(x*y + w*z), 2*(x*z - w*y),
                 2*(x*y - w*z), 1 - 2*(x*x + z*z), 2*(y*z + w*x),
                 2*(x*z + w*y), 2*(y*z - w*x), 1 - 2*(x*x + y*y));
    }

    // M = M * R, with R's three columns given in order
    private void postMul3(float r0, float r1, float r2, float r4, float r5, float r6, float r8, float r9, float r10)
    {
        for (int i = 0; i < 4; i++) {
            float a = m[i], b = m[4+i], c = m[8+i];
            m[i] = a*r0 + b*r1 + c*r2;
            m[4+i] = a*r4 + b*r5 + c*r6;
            m[8+i] = a*r8 + b*r9 + c*r10;
        }
    }

    public void postScale(float sx, float sy, float sz)
    {
        for (int i = 0; i < 4; i++) {
            m[i] *= sx;
            m[4+i] *= sy;
            m[8+i] *= sz;
        }
    }

    /**
     * this = this * b
     */
    public void mulRight(DC3DTransform b)
    {
        final float[] t = TempMatrixPool.get();
        Matrix.multiplyMM(t, 0, m, 0, b.m, 0);
        System.arraycopy(t, 0, m, 0, 16);
        TempMatrixPool.release(t);
    }

    /**
     * General inverse. A singular matrix is left unchanged and returns false.
     */
    public boolean invert()
    {
        return Matrix.invertM(m, 0, m, 0);
    }

    /**
     * v = M * v over all four components, with no divide by w.
     */
    public void transform(DC3DVec4f v)
    {
        float x = v.x, y = v.y, z = v.z, w = v.w;
        v.x = m[0]*x + m[4]*y + m[8]*z + m[12]*w;
        v.y = m[1]*x + m[5]*y + m[9]*z + m[13]*w;
        v.z = m[2]*x + m[6]*y + m[10]*z + m[14]*w;
        v.w = m[3]*x + m[7]*y + m[11]*z + m[15]*w;
    }

    // Per-thread pool of reusable scratch float[16] arrays; their contents are undefined.
    public static class TempMatrixPool {

        static private ThreadLocal<Vector<float[]>> freeList = new ThreadLocal<Vector<float[]>>() {
            protected synchronized Vector<float[]> initialValue() {
                return new Vector<float[]>(2);
            }
        };

        static public float[] get() {
            Vector<float[]> free_list = freeList.get();
            if (free_list.size() == 0)
                return new float[16];
            return free_list.remove(free_list.size()-1);
        }

        /**
         * Release on the same thread that called get.
         */
        static public void release(float[] val) {
            freeList.get().add(val);
        }
    }
}
