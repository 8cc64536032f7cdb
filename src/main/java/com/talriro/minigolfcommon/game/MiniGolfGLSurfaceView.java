/*
 * Sets up a GL surface with 8-bit RGBA color, a 16-bit depth buffer and no stencil, and attaches a
 * new GLRenderer. Every touch event goes to a gesture detector, whose listener is set through
 * setListener.
 */
package com.talriro.minigolfcommon.game;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.talriro.minigolfcommon.game.gesture.VersionedGestureDetector;

public class MiniGolfGLSurfaceView extends GLSurfaceView {

    private GLRenderer _renderer;
    private VersionedGestureDetector _detector;

    public MiniGolfGLSurfaceView(Context context) {
        super(context);
        // Set the Renderer for drawing on the GLSurfaceView
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        
        _renderer = new GLRenderer();
        setRenderer(_renderer);

        _detector = VersionedGestureDetector.newInstance(context);
        
    }

    public void setListener(MGTouchListener listener) {
        _detector.setListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        _detector.onTouchEvent(event);
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
