/*
 * Picks a touch-handling subclass by the device's API level and holds the listener that subclasses
 * forward events to.
 */
package com.talriro.minigolfcommon.game.gesture;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.talriro.minigolfcommon.game.MGTouchListener;

public abstract class VersionedGestureDetector {
   
   /**
    * Package-private so subclasses can read it; null until setListener is called, and events are
    * then not forwarded.
    */
   MGTouchListener _listener;

	public void setListener(MGTouchListener listener) {
		_listener = listener;
	}

	public static VersionedGestureDetector newInstance(Context context) {
		VersionedGestureDetector gestureDetector = null;
		// The SDK field is a string, so "7" parses to 7 and selects the Eclair detector.
		int version = Integer.parseInt(Build.VERSION.SDK);
		if (version < 5) {
			gestureDetector = new DonutGestureDetector(context);
		}
		else if (version < 8) {
			gestureDetector = new EclairGestureDetector(context);
		}
		else {
			gestureDetector = new FroyoGestureDetector(context);
		}

		return gestureDetector;
	}

	public abstract boolean onTouchEvent(MotionEvent event);
}
