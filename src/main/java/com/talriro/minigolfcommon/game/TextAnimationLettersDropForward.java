/*
 * Animates a string letter by letter: each letter starts 70 ms after the previous one, fading in
 * while its scale shrinks from 2.8 toward 0.8 and then settles at 1.0 after a small bounce. After
 * the letters land, they all pulse together, and a star burst and flash fire once at screen
 * center. Everything fades out from 2800 ms, and the animation disables itself after 3000 ms.
 * reset clears the once-only flag so the effects can fire again.
 */
package com.talriro.minigolfcommon.game;

public class TextAnimationLettersDropForward extends TextAnimationWithLetters {

	private static final int TIME_BETWEEN_DROPS = 70; //ms delay before next letter drops
	
	private static final float ALPHA_FADE_IN_TIME = 250.0f;
	private static final float LETTER_SCALE_TIME = 200.0f;
	private static final float ALL_LETTER_SCALE_TIME = 200.0f;
	private static final float LETTER_DROP_TIME = 600.0f;
	private static final float FINAL_FADE_OUT_TIME = 200.0f;
	private static final float TOTAL_TIME = 3000.0f;
	
	private static final float DROP_SCALING = 2.f;
	
	/**
	 * Makes the star-and-flash burst fire only once per run; reset sets it back to false.
	 */
	boolean mStarsFired; 
	
	TextAnimationLettersDropForward(int numChars, ImageFont aFont) {
		super(numChars, aFont);
	}
	
	
	@Override
	public void logicUpdate(int aDeltaTime) {
		
		if(!mEnabled)
			return;
		
		mTimer += aDeltaTime;
		
		// The group pulse starts 1200 ms after the last letter's start slot: with 5 letters,
		// 5*70+1200 = 1550, so letters scale up over (1550, 1750] and back down over (1750, 1950].
		float ALL_LETTER_SCALE_START_TIME = mText.getLength() * TIME_BETWEEN_DROPS + 1200;
		
		for(int i = 0 ; i < mText.getLength() ; i++) {
			
			updateLetter(i, mTimer - (i * TIME_BETWEEN_DROPS));
			
			//fade out at the end
			if(mTimer > TOTAL_TIME - FINAL_FADE_OUT_TIME)
			{
				float a = 1.f - ((mTimer - (TOTAL_TIME - FINAL_FADE_OUT_TIME)) / FINAL_FADE_OUT_TIME);
				a = Math.min(1.f, Math.max(0.0f, a));
				mLetterAlpha[i] = a;
			}
			
			//scale all letters up, then back down
			if(mTimer > ALL_LETTER_SCALE_START_TIME && mTimer <= ALL_LETTER_SCALE_START_TIME + ALL_LETTER_SCALE_TIME)
			{
				mLetterScale[i] = MapScreen.cubicEaseIn((mTimer - ALL_LETTER_SCALE_START_TIME), 1.0f, 0.3f, ALL_LETTER_SCALE_TIME);
				
				if(!mStarsFired) {
					mStarsFired = true;
					// Shifting right by one halves the screen width and height, which gives the
					// center point.
					GameEngine.startStarParticles(Toolkit.getScreenWidth() >> 1, Toolkit.getScreenHeight() >> 1);
					GameEngine.startFlash();
				}
					
			} else if(mTimer > ALL_LETTER_SCALE_START_TIME + ALL_LETTER_SCALE_TIME && mTimer <= ALL_LETTER_SCALE_TIME + ALL_LETTER_SCALE_TIME + ALL_LETTER_SCALE_START_TIME)
			{
				mLetterScale[i] = MapScreen.cubicEaseOut((mTimer - ALL_LETTER_SCALE_START_TIME - ALL_LETTER_SCALE_TIME), 1.3f, -0.3f, ALL_LETTER_SCALE_TIME);
			}
			
		}
		
		
		if(mTimer > TOTAL_TIME)
			mEnabled = false;
		
	}
	
	private void updateLetter(int idx, int timer) {
		
		if(timer < 0) {
			mLetterAlpha[idx] = 0.0f;
			return;
		}
		
		//alpha
		float a = ((timer) / ALPHA_FADE_IN_TIME);
		a = Math.min(1.f, Math.max(0.0f, a));
		mLetterAlpha[idx] = a;

		
		//scale
		float scale = 1.0f;
		// Per-letter scale eases from 2.8 toward 0.8 over the first 600 ms, rises by 0.3 over the
		// next 200 ms, eases from 1.1 toward 1.0 over the following 200 ms, and stays at 1.0
		// afterwards.
		if(timer <= LETTER_DROP_TIME)
		{
			scale = MapScreen.cubicEaseOut(timer, DROP_SCALING + 0.8f, -DROP_SCALING, LETTER_DROP_TIME);
		} else if(timer > LETTER_DROP_TIME && timer <= LETTER_DROP_TIME + LETTER_SCALE_TIME)
		{
			scale = MapScreen.cubicEaseIn((timer - LETTER_DROP_TIME), 0.8f, 0.3f, LETTER_SCALE_TIME);
		} else if(timer > LETTER_DROP_TIME + LETTER_SCALE_TIME && timer <= LETTER_DROP_TIME + LETTER_SCALE_TIME + LETTER_SCALE_TIME)
		{
			scale = MapScreen.cubicEaseOut((timer - LETTER_DROP_TIME - LETTER_SCALE_TIME), 1.1f, -0.1f, LETTER_SCALE_TIME);
		}
	
		mLetterScale[idx] = scale;
		
	}
	
	
	@Override
	public void reset() {
		mStarsFired = false;
		super.reset();
		
	}
}
