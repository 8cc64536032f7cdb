/*
 * Loads a keyframe track of location, rotation quaternion and scale from a binary resource, then
 * blends any two keyframes and applies the result to a scene node. readAnimation fills a flat
 * float array with ten floats per keyframe. getAuxOrientation interpolates two keyframes into the
 * m_aux fields, and applyTransforms reads those fields, so it must follow a getAuxOrientation
 * call. Axes are remapped on the way out, with Y and Z swapped for location, rotation and scale.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;

import java.io.DataInputStream;
import java.io.IOException;

public class MeshAnimation {

    /**
     * Keyframe layout: floats 0-2 are location, 3-6 the quaternion as W, X, Y, Z, and 7-9 scale;
     * keyframe i starts at index i * 10.
     */
    private static final int FLOATS_PER_BASE_FRAME = 10;
    private float mAnimation[];

    public void readAnimation(int rid) {
        // If the stream cannot be opened or the count read, the exception is swallowed and
        // mAnimation stays null, so fixAnimArray is skipped.
        mAnimation = null;
        DataInputStream dis = null;
        try {
            dis = Toolkit.getResourceStream(rid);
            // The format is a little-endian short count followed by ten little-endian shorts per
            // keyframe. Location shorts are divided by 10 and the rest by 32000, so a raw 125
            // gives 12.5 and a raw 16000 gives 0.5.
            int len = readLEShort(dis);
            mAnimation = new float[len * FLOATS_PER_BASE_FRAME];
            Debugger.verbose("rid " + rid + " anim len: " + len);
            for(int i = 0; i < len; i++) {
                for (int j = 0; j < 3; j++){
                    int r = readLEShort(dis);
                    mAnimation[(i * FLOATS_PER_BASE_FRAME) + j] = (float)r / 10f;
                }
                for (int j = 3; j < (3 + 4); j++){
                    mAnimation[(i * FLOATS_PER_BASE_FRAME) + j] = (float)readLEShort(dis) / 32000f;
                }
                for (int j = (3 + 4); j < (3 + 4 + 3); j++){
                    mAnimation[(i * FLOATS_PER_BASE_FRAME) + j] = (float)readLEShort(dis) / 32000f;
                }
            }
        } catch (Throwable t) {
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {}
            }
        }
        if (mAnimation != null) {
            fixAnimArray();
        }
    }

    public int getTotalFrames() {
        return (mAnimation.length / FLOATS_PER_BASE_FRAME);
    }

    public static final int readLEInt(DataInputStream a_reader) throws IOException {
        int res = 0;
        for (int shift = 0; shift < 32; shift+=8) {
            res |= ((a_reader.readByte() & 0xFF) << shift);
        }
        return res;
    }

    /**
     * Reads the low byte first: bytes 0x34 0x12 give 0x1234. The compound assignment narrows to
     * short, so bytes 0xFF 0xFF give -1.
     */
    public final static short readLEShort(DataInputStream a_reader) throws IOException {
        short res = 0;
        for (int shift = 0; shift < 16; shift+=8) {
            res |= ((a_reader.readByte() & 0xFF) << shift);
        }
        return res;
    }

    /**
     * Negates every location Y (ratio is 1, so values are otherwise unchanged) and sets quaternion
     * components smaller than 0.001 in magnitude to exactly 0.
     */
    private void fixAnimArray() {
        int len = mAnimation.length / FLOATS_PER_BASE_FRAME;
        float ratio = 1f;
        for (int i = 0; i < len; i++) {
            mAnimation[(i * FLOATS_PER_BASE_FRAME) + 0] *= ratio;
            mAnimation[(i * FLOATS_PER_BASE_FRAME) + 1] *= -ratio;
            mAnimation[(i * FLOATS_PER_BASE_FRAME) + 2] *= ratio;
            for (int j = 0; j < 4; j++){
                float comp = mAnimation[(i * FLOATS_PER_BASE_FRAME) + 3 + j];
                // add rounding
                if (Math.abs(comp) < 0.001f){   
                    // rounded to 0
                    comp = 0;
                }
                mAnimation[(i * FLOATS_PER_BASE_FRAME) + 3 + j] = comp;

            }
        }
    }

    /**
     * Zeroes components below 0.0001 before summing squares; (0.6, 0, 0, 0.8) has length 1 and
     * returns 1.
     */
    private static float getQuatInvLen(float a0, float a1, float a2, float a3){
        if (Math.abs(a0) < 0.0001f){
            a0 = 0f;
        }
        if (Math.abs(a1) < 0.0001f){
            a1 = 0f;
        }
        if (Math.abs(a2) < 0.0001f){
            a2 = 0f;
        }
        if (Math.abs(a3) < 0.0001f){
            a3 = 0f;
        }

        return 1f / (float) Math.sqrt(a0 * a0 + a1 * a1 + a2 * a2 + a3 * a3);
    }

    private float m_auxLocX;
    private float m_auxLocY;
    private float m_auxLocZ;
    private float m_auxQuatW;
    private float m_auxQuatX;
    private float m_auxQuatY;
    private float m_auxQuatZ;
    private float m_auxScaleX;
    private float m_auxScaleY;
    private float m_auxScaleZ;

    /** @idx0 source
     * @idx1 dest
     * @t values from [0;1>
    */
    public void getAuxOrientation(int idx0, int idx1, float t) {
        final float mov0 = 1f - t;
        final float mov1 = t;
        float[] a = mAnimation;

        m_auxLocX = a[(idx0 * FLOATS_PER_BASE_FRAME) + 0] * mov0 + a[(idx1 * FLOATS_PER_BASE_FRAME) + 0] * mov1;
        m_auxLocY = a[(idx0 * FLOATS_PER_BASE_FRAME) + 1] * mov0 + a[(idx1 * FLOATS_PER_BASE_FRAME) + 1] * mov1;
        m_auxLocZ = a[(idx0 * FLOATS_PER_BASE_FRAME) + 2] * mov0 + a[(idx1 * FLOATS_PER_BASE_FRAME) + 2] * mov1;

        final float qW0 = a[(idx0 * FLOATS_PER_BASE_FRAME) + 3 + 0];
        final float qX0 = a[(idx0 * FLOATS_PER_BASE_FRAME) + 3 + 1];
        final float qY0 = a[(idx0 * FLOATS_PER_BASE_FRAME) + 3 + 2];
        final float qZ0 = a[(idx0 * FLOATS_PER_BASE_FRAME) + 3 + 3];

        final float qW1 = a[(idx1 * FLOATS_PER_BASE_FRAME) + 3 + 0];
        final float qX1 = a[(idx1 * FLOATS_PER_BASE_FRAME) + 3 + 1];
        final float qY1 = a[(idx1 * FLOATS_PER_BASE_FRAME) + 3 + 2];
        final float qZ1 = a[(idx1 * FLOATS_PER_BASE_FRAME) + 3 + 3];

        // The quaternion blend is a normalized linear interpolation. A negative dot product means
        // the keyframes lie more than 90 degrees apart in 4D, so the second weight is negated.
        // This blends toward -q1, the same rotation, along the shorter path; location and scale
        // keep the unnegated t.
        float t3 = qX0 * qX1 + qY0 * qY1 + qZ0 * qZ1 + qW0 * qW1;
        if (t3 < 0f) {
            t *= -1f;
        }

        m_auxQuatW = mov0 * qW0 + t * qW1;
        m_auxQuatX = mov0 * qX0 + t * qX1;
        m_auxQuatY = mov0 * qY0 + t * qY1;
        m_auxQuatZ = mov0 * qZ0 + t * qZ1;

        float lenInv = getQuatInvLen(m_auxQuatW, m_auxQuatX, m_auxQuatY, m_auxQuatZ);
        m_auxQuatW *= lenInv;
        m_auxQuatX *= lenInv;
        m_auxQuatY *= lenInv;
        m_auxQuatZ *= lenInv;

        m_auxScaleX = a[(idx0 * FLOATS_PER_BASE_FRAME) + 7 + 0] * mov0 + a[(idx1 * FLOATS_PER_BASE_FRAME) + 7 + 0] * mov1;
        m_auxScaleY = a[(idx0 * FLOATS_PER_BASE_FRAME) + 7 + 1] * mov0 + a[(idx1 * FLOATS_PER_BASE_FRAME) + 7 + 1] * mov1;
        m_auxScaleZ = a[(idx0 * FLOATS_PER_BASE_FRAME) + 7 + 2] * mov0 + a[(idx1 * FLOATS_PER_BASE_FRAME) + 7 + 2] * mov1;
    }

    public void applyTransforms(DC3DSceneNode node) {
        DC3DTransform t = node.getTransform();
        // Swaps Y and Z for location and scale, and passes the quaternion as (X, Z, -Y, W). Scale
        // is multiplied by 10, so a raw 3200 becomes 0.1 and then 1.0.
        t.postTranslate(m_auxLocX, m_auxLocZ, m_auxLocY);
        t.postRotateQuat(m_auxQuatX, m_auxQuatZ, -m_auxQuatY, m_auxQuatW);
        t.postScale(m_auxScaleX * 10f, m_auxScaleZ * 10f, m_auxScaleY * 10f);
    }

}
