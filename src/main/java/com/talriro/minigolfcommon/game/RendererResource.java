/*
 * A callback contract that hands an implementer the GL10 through onReload.
 */
package com.talriro.minigolfcommon.game;

import javax.microedition.khronos.opengles.GL10;

public interface RendererResource {
    public void onReload(GL10 gl);
}
