/*
 * Drives a full-screen fade through static state. start picks the direction and a per-time-unit
 * alpha step. Each logicUpdate call advances and clamps alpha, then reports when the fade ends.
 * doDraw paints a black overlay at that alpha, so start must run before the other two.
 */
package com.talriro.minigolfcommon.game;

public class FadeEffect
{
	public static final int DEFAULT_FADE_TIME = 500;
	
	public static int STATE_NONE              = 0;
	public static int STATE_FADE_IN_FINISHED  = 1;
	public static int STATE_FADE_OUT_FINISHED = 2;
	public static int FADE_IN  = 0;
	public static int FADE_OUT = 1;

	public static float MAX_FADE_ALPHA = 1.f;
	public static int FADE_COLOR = 0;

	private static int SCREEN_WIDTH;
	private static int SCREEN_HEIGHT;

	private static float alpha;
	private static float alphaIncrease;
	private static int fadeType;

	public static void init()
	{
		SCREEN_WIDTH = Toolkit.getScreenWidth();
		SCREEN_HEIGHT = Toolkit.getScreenHeight();
	}

	public static void start(int fadeType)
	{
		start(fadeType, DEFAULT_FADE_TIME);
	}
	
	public static void start(int fadeType, int time)
	{
		FadeEffect.fadeType = fadeType;

		if (FadeEffect.fadeType == FADE_IN)
		{
			alpha = 0.0f;
			// With the default time of 500 and MAX_FADE_ALPHA 1, alpha changes by 0.002 per unit,
			// so a deltaTime of 16 moves it by 0.032.
			alphaIncrease = MAX_FADE_ALPHA / time;
		}
		else {
			alpha = 1.0f;
			alphaIncrease = -(MAX_FADE_ALPHA / time);
		}
	}

	public static int logicUpdate(int deltaTime)
	{
		alpha += alphaIncrease * deltaTime;
		// Clamping into 0..MAX_FADE_ALPHA lets the exact equality checks below detect the end of
		// the fade.
		alpha = Math.max(alpha, 0.0f);
		alpha = Math.min(alpha, MAX_FADE_ALPHA);

		if (fadeType == FADE_IN && alpha == MAX_FADE_ALPHA) {
			return STATE_FADE_IN_FINISHED;
		} else if (fadeType == FADE_OUT && alpha == 0.0f) {
			return STATE_FADE_OUT_FINISHED;
		} 

		return STATE_NONE;
	}

	public static boolean isFadingIn()
	{
		return (fadeType == FADE_IN && alpha < MAX_FADE_ALPHA);
	}
	
	public static int getFadeType()
	{
		return fadeType;
	}
	
	public static void doDraw(GraphicsGL g)
	{
		// Nothing is drawn at zero alpha, so a finished fade-out leaves the scene uncovered.
		if (alpha < 0 || alpha == 0) {
			return;
		}		
		
		g.fillRect(0, 0, GLRenderer._width, GLRenderer._height, 0.0f, 0.0f, 0.0f, alpha);
	}
}
