/*
 * Four-component float vector whose arithmetic works in place, overwriting the receiver's fields
 * instead of returning a new vector. It also holds a per-thread pool of temporary instances.
 * Callers take a vector from the pool, use it, then release it so later pool requests on that
 * thread can reuse it.
 */
package com.talriro.minigolfcommon.engine3D;

import java.util.Vector;

public class DC3DVec4f
{
    public float x, y, z, w;

    public DC3DVec4f()
    {}

    public DC3DVec4f(float im_x, float im_y, float im_z, float im_w)
    {
        x = im_x;
        y = im_y;
        z = im_z;
        w = im_w;
    }

    public DC3DVec4f(DC3DVec4f copy)
    {
        x = copy.x;
        y = copy.y;
        z = copy.z;
        w = copy.w;
    }

    public final void set(float im_x, float im_y, float im_z, float im_w)
    {
        x = im_x;
        y = im_y;
        z = im_z;
        w = im_w;
    }

    public final void set(DC3DVec4f copy)
    {
        x = copy.x;
        y = copy.y;
        z = copy.z;
        w = copy.w;
    }

    /**
     * Magnitude of x, y and z only, so w is ignored: (3, 4, 0, 7) gives 5.
     */
    final float length()
    {
        return (float)Math.sqrt(x*x+y*y+z*z);
    }
    final void mul(float scalar)
    {
        x *= scalar;
        y *= scalar;
        z *= scalar;
        w *= scalar;
    }

    final void add(DC3DVec4f im_v)
    {
        x += im_v.x;
        y += im_v.y;
        z += im_v.z;
        w += im_v.w;
    }

    final void sub(DC3DVec4f im_v)
    {
        x -= im_v.x;
        y -= im_v.y;
        z -= im_v.z;
        w -= im_v.w;
    }

    /**
     * Stores im_v1 minus im_v2 here; each component is read before being written, so either
     * argument may be this vector.
     */
    final void sub(DC3DVec4f im_v1, DC3DVec4f im_v2)
    {
        x = im_v1.x - im_v2.x;
        y = im_v1.y - im_v2.y;
        z = im_v1.z - im_v2.z;
        w = im_v1.w - im_v2.w;
    }

    final float dot(DC3DVec4f im_v)
    {
        return x*im_v.x + y*im_v.y + z*im_v.z + w*im_v.w;
    }

    /**
     * Cross product of the xyz parts of the two arguments; w is set to 0.
     */
    final void cross(DC3DVec4f im_v1, DC3DVec4f im_v2)
    {
        x = im_v1.y*im_v2.z - im_v1.z*im_v2.y;
        y = im_v1.z*im_v2.x - im_v1.x*im_v2.z;
        z = im_v1.x*im_v2.y - im_v1.y*im_v2.x;
        w = 0;
    }

    /**
     * Unlike length(), w counts here. If the squared length is below 0.00001, returns false and
     * leaves the vector unchanged. Example: (3, 4, 0, 0) has squared length 25, factor 0.2, and
     * becomes (0.6, 0.8, 0, 0).
     */
    final boolean normalize()
    {
        float l = x*x + y*y + z*z + w*w;
        if(l < 0.00001f){
            return false;
        }
        l = 1.0f / (float)Math.sqrt(l);
        x *= l;
        y *= l;
        z *= l;
        w *= l;

        return true;
    }

    final void debugPrint()
    {
        System.out.print("(" + x + ", " + y + ", " + z + ", " + w + ")");
    }

    // Per-thread pool of reusable temporary vectors.
    public static class TempVectorPool {

        /**
         * Each thread gets its own list, created empty with capacity 2 on first access.
         */
        static private ThreadLocal<Vector<DC3DVec4f>>  freeList = new ThreadLocal<Vector<DC3DVec4f>>() {
            protected synchronized Vector<DC3DVec4f> initialValue() {
                return new Vector<DC3DVec4f>(2);
            }
        };


        static private ThreadLocal<Vector<DC3DVec4f>>  usedList = new ThreadLocal<Vector<DC3DVec4f>>() {
            protected synchronized Vector<DC3DVec4f> initialValue() {
                return new Vector<DC3DVec4f>(2);
            }
        };


        /**
         * Takes the last free vector, or allocates one if none is free, then records it as used.
         * Reused vectors keep their old values, so callers must set them.
         */
        static public DC3DVec4f get() {
            Vector<DC3DVec4f> free_list = freeList.get();
            DC3DVec4f t;

            if(free_list.size() == 0){
                t = new DC3DVec4f();
            } else {
                int position = free_list.size()-1;
                t = free_list.lastElement();
                free_list.remove(position);
            }

            usedList.get().add(t);

            return t;
        }

        static public DC3DVec4f get(DC3DVec4f copy) {
            DC3DVec4f tmp = get();
            tmp.x = copy.x;
            tmp.y = copy.y;
            tmp.z = copy.z;
            tmp.w = copy.w;
            return tmp;
        }

        static public DC3DVec4f get(float im_x, float im_y, float im_z, float im_w)
        {
            DC3DVec4f tmp = get();
            tmp.x = im_x;
            tmp.y = im_y;
            tmp.z = im_z;
            tmp.w = im_w;
            return tmp;
        }
        
        /**
         * Vector.remove matches by equals, which this class does not override, so the exact
         * instance is removed from the used list.
         */
        static public void release(DC3DVec4f val) {
            usedList.get().remove(val);
            freeList.get().add(val);
        }
    }
}
