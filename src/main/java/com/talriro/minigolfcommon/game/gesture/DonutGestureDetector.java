/*
 * Turns single-pointer touch events into the listener's press, drag and release callbacks, with
 * coordinates rounded to whole pixels.
 */
package com.talriro.minigolfcommon.game.gesture;

import android.content.Context;
import android.view.MotionEvent;

public class DonutGestureDetector
extends VersionedGestureDetector {

	public DonutGestureDetector(Context context) {

	}

	public boolean onTouchEvent(MotionEvent event) {
		if (_listener != null) {
			// The pressed count is set to 1 on every event and only dropped back to 0 on release.
			_listener.setPointersPressedCount(1);

			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					_listener.pointerPressedMG(Math.round(event.getX()),
							Math.round(event.getY()));
					break;

				case MotionEvent.ACTION_UP:
					_listener.pointerReleasedMG(Math.round(event.getX()),
							Math.round(event.getY()));
					_listener.setPointersPressedCount(0);
					break;

				case MotionEvent.ACTION_MOVE:
					float x = event.getX();
					float y = event.getY();
					_listener.pointerDraggedMG(Math.round(x), Math.round(y));
					break;
			}
		}

		// Returns true even without a listener, so every event counts as handled.
		return true;
	}

}
