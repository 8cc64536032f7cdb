/*
 * Reuses the parent pinch-aware detector unchanged, for SDK level 8 and up.
 */
package com.talriro.minigolfcommon.game.gesture;

import android.content.Context;

public class FroyoGestureDetector
extends EclairGestureDetector {

	public FroyoGestureDetector(Context context) {
		super (context);
	}
}
