package com.talriro.minigolfcommon.game.gesture;

import android.content.Context;
import android.view.MotionEvent;

import android.view.ScaleGestureDetector;

public class EclairGestureDetector
extends VersionedGestureDetector {

	protected ScaleGestureDetector _scaleDetector;

	public EclairGestureDetector(Context context) {

		_scaleDetector =
			new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

					// Forwards each pinch step as a scale factor; steps are dropped while no
					// _listener is set.
					public boolean onScale(ScaleGestureDetector detector) {
						if (_listener != null) {
							_listener.onScale(detector.getScaleFactor());
						}
						return true;
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		if (_listener != null) {
			// Set before the pinch check, so the listener sees two pointers even for events it is
			// not given.
			_listener.setPointersPressedCount(
					(event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
							? 0 : event.getPointerCount());
		}

		// The scale detector may throw on some events; those events are ignored
		try {
			_scaleDetector.onTouchEvent(event);
		}
		catch (IllegalArgumentException e) {
		}

		if (_scaleDetector.isInProgress() && event.getPointerCount() == 2) {
			result = false;	// Two pointers, pinch to zoom in progress, don't allow touch listener to see this
		}

		else if (_listener != null) {
			int action = event.getAction();
			// Masking removes the pointer index, so secondary pointer down and up events match no
			// case and are ignored; coordinates are those of the first pointer.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					_listener.pointerPressedMG(Math.round(event.getX()),
							Math.round(event.getY()));
					break;

				case MotionEvent.ACTION_UP:
					_listener.pointerReleasedMG(Math.round(event.getX()),
							Math.round(event.getY()));
					break;

				case MotionEvent.ACTION_MOVE:
					float x = event.getX();
					float y = event.getY();
					_listener.pointerDraggedMG(Math.round(x), Math.round(y));
					break;
			}
		}

		return result;
	}
}
