/*
 * Mirrors the native physics parameter stack into a Java byte array and decodes little-endian ints
 * and floats from it. Values can be read at an absolute byte offset or popped in sequence through
 * a cursor. reset must run first each time to pull a fresh copy and rewind the cursor.
 */
package com.talriro.minigolfcommon.game;

public class PhysicsParameterStack {
private byte[] mData;
private int mStackPointer;


public PhysicsParameterStack() {
    mData = new byte[1];
}

public void reset() {
    // The buffer grows only when the native stack is larger, so the same array is reused
    // otherwise.
    if(PhysicsAPI.getParameterStackSize() > mData.length) {
        mData = new byte[PhysicsAPI.getParameterStackSize()];
    }
    PhysicsAPI.getParameterStack(mData);
    mStackPointer = 0;
}

public byte readByte (int parameter) {
    return mData[parameter];
}
public byte popByte() {
    return mData[mStackPointer++];
}

public int readInt (int parameter) {
    // Little-endian: bytes 78 56 34 12 decode to 0x12345678.
    return
        ((mData[parameter+0] & 0xFF) <<  0) |
        ((mData[parameter+1] & 0xFF) <<  8) |
        ((mData[parameter+2] & 0xFF) << 16) |
        ((mData[parameter+3] & 0xFF) << 24);
}
public int popInt() {
    mStackPointer += 4;
    return readInt(mStackPointer - 4);

}

public float readFloat (int parameter) {
    int tmp =
        ((mData[parameter+0] & 0xFF) <<  0) |
        ((mData[parameter+1] & 0xFF) <<  8) |
        ((mData[parameter+2] & 0xFF) << 16) |
        ((mData[parameter+3] & 0xFF) << 24);
    // The bits are reinterpreted as an IEEE float, so bytes 00 00 80 3F give 1.0f.
    return Float.intBitsToFloat(tmp);
}
public float popFloat() {
    mStackPointer += 4;
    return readFloat(mStackPointer - 4);
}

}
