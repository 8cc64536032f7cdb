/*
 * Declares callbacks that receive pointer press, drag and release coordinates, the number of
 * pressed pointers, and a scale factor.
 */
package com.talriro.minigolfcommon.game;

public interface MGTouchListener {
	public void pointerPressedMG(int x,int y);
	public void pointerDraggedMG(int x,int y);
	public void pointerReleasedMG(int x,int y);
	public void setPointersPressedCount(int pointersPressedCount);
	public void onScale(float scaleFactor);
}
