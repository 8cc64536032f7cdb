/*
 * Holds text in a character buffer created with capacity 20, with per-frame update and draw hooks;
 * as written, logicUpdate always reports EVENT_NONE and doDraw draws nothing.
 */
package com.talriro.minigolfcommon.game;

import javax.microedition.lcdui.Graphics;

public class TextAnimation {
	
	protected CharArrayString m_textString = new CharArrayString(20);

	protected int m_animationElapsedTime;
	protected int m_totalAnimationTime;
	
	/**
	 * Event codes for logicUpdate's result; only EVENT_NONE is ever returned here.
	 */
	public final static int EVENT_NONE = -1;
	public final static int EVENT_ANIMATION_FINISHED = 0;
	
	
	public TextAnimation(String text) {
		m_textString.clear();
		m_textString.append(text);
		
		m_animationElapsedTime = 0;
		m_totalAnimationTime = 0;
	}
	
	public void setText(String text) {
		m_textString.clear();
		m_textString.append(text);
	}
	
	public int logicUpdate(int aDeltaTime) {
		return EVENT_NONE;
	}

	public void doDraw(Graphics g) {
	}
	

}
