package com.talriro.minigolfcommon.game;

/**
 * Logging and assert helper. The switches follow the debug flags of Statics, so guarded calls are
 * left out of release builds.
 */
public class Debugger {

	public static final boolean DEBUG = Statics.DEBUG;
	public static final boolean EXCEPTION_ON = Statics.DEBUG_EXCEPTIONS;
	public static final boolean ASSERT_ON = Statics.DEBUG_ASSERTIONS;

	public static void verbose(String message) {
		System.out.println(message);
	}

	public static void exceptionCaught(Exception e, String where) {
		System.err.println("Exception in " + where);
		e.printStackTrace();
	}

	public static void doAssert(boolean condition, String message) {
		if (!condition) {
			throw new AssertionError(message);
		}
	}
}
