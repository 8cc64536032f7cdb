/*
 * Stand-in for libGDX's BufferUtils in plain NIO (no libGDX release has init()): direct,
 * native-order buffers and the two copy forms the game calls.
 */
package com.badlogic.gdx.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BufferUtils {

	public static void init() {
	}

	public static ByteBuffer newByteBuffer(int numBytes) {
		return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
	}

	public static FloatBuffer newFloatBuffer(int numFloats) {
		return newByteBuffer(numFloats * 4).asFloatBuffer();
	}

	public static ShortBuffer newShortBuffer(int numShorts) {
		return newByteBuffer(numShorts * 2).asShortBuffer();
	}

	/** Copies numFloats floats from src[srcOffset] to the start of dst; the limit becomes numFloats. */
	public static void copy(float[] src, Buffer dst, int numFloats, int srcOffset) {
		FloatBuffer f = dst instanceof ByteBuffer ? ((ByteBuffer) dst).asFloatBuffer() : (FloatBuffer) dst;
		f.clear();
		f.put(src, srcOffset, numFloats);
		dst.position(0);
		dst.limit(dst instanceof ByteBuffer ? numFloats * 4 : numFloats);
	}

	/** Copies numElements bytes from src[srcOffset] to the start of dst; the limit becomes numElements. */
	public static void copy(byte[] src, int srcOffset, Buffer dst, int numElements) {
		ByteBuffer b = (ByteBuffer) dst;
		b.clear();
		b.put(src, srcOffset, numElements);
		b.position(0);
		b.limit(numElements);
	}
}
