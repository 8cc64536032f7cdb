/*
 * Animates a string letter by letter: each letter starts 70 ms after the previous one, drops 150
 * units into place while fading in, and pulses in scale. All letters then fade out together, and
 * the animation disables itself after 2500 ms.
 */
package com.talriro.minigolfcommon.game;

public class TextAnimationLettersDrop extends TextAnimationWithLetters {

	private static final int DROP_DISTANCE = 150;
	private static final int TIME_BETWEEN_DROPS = 70; //ms delay before next letter drops
	
	private static final float ALPHA_FADE_IN_TIME = 150.0f;
	private static final float SCALE_START_TIME = 300.0f;
	private static final float LETTER_SCALE_TIME = 300.0f;
	private static final float LETTER_DROP_TIME = 400.0f;
	private static final float FINAL_FADE_OUT_TIME = 200.0f;
	private static final float TOTAL_TIME = 2500.0f;
	
	TextAnimationLettersDrop(int numChars, ImageFont aFont) {
		super(numChars, aFont);
	}
	
	
	@Override
	public void logicUpdate(int aDeltaTime) {
		
		if(!mEnabled)
			return;
		
		mTimer += aDeltaTime;
		
		
		for(int i = 0 ; i < mText.getLength() ; i++) {
			
			// Each letter runs on its own clock, offset by its index; letter 3 sees mTimer - 210,
			// so it stays hidden for its first 210 ms.
			updateLetter(i, mTimer - (i * TIME_BETWEEN_DROPS));
			
			//fade out at the end
			if(mTimer > TOTAL_TIME - FINAL_FADE_OUT_TIME)
			{
				// Runs after updateLetter, so from 2300 ms on it overrides the fade-in alpha: at
				// mTimer 2400, a = 1 - 100/200 = 0.5.
				float a = 1.f - ((mTimer - (TOTAL_TIME - FINAL_FADE_OUT_TIME)) / FINAL_FADE_OUT_TIME);
				a = Math.min(1.f, Math.max(0.0f, a));
				mLetterAlpha[i] = a;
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
		
		//do position
		float y = MapScreen.cubicEaseOut(timer, 0, DROP_DISTANCE, LETTER_DROP_TIME);
		// Caps the eased offset at DROP_DISTANCE, so mLetterY starts at -150 and never goes above
		// 0.
		y = Math.min(DROP_DISTANCE, y);
		mLetterY[idx] = -DROP_DISTANCE + y;
		

		//alpha
		float a = ((timer) / ALPHA_FADE_IN_TIME);
		a = Math.min(1.f, Math.max(0.0f, a));
		mLetterAlpha[idx] = a;

		
		//scale
		float scale = 1.0f;
		// Scale is 1.0 except between 300 and 900 ms of the letter's clock, where it eases up by
		// 0.3 and then back down by 0.3.
		if(timer > SCALE_START_TIME && timer <= SCALE_START_TIME + LETTER_SCALE_TIME)
		{
			scale = MapScreen.cubicEaseIn((timer - SCALE_START_TIME), 1.0f, 0.3f, LETTER_SCALE_TIME);
		} else if(timer > SCALE_START_TIME + LETTER_SCALE_TIME && timer <= SCALE_START_TIME + LETTER_SCALE_TIME + LETTER_SCALE_TIME)
		{
			scale = MapScreen.cubicEaseOut((timer - SCALE_START_TIME - LETTER_SCALE_TIME), 1.3f, -0.3f, LETTER_SCALE_TIME);
		}
	
		mLetterScale[idx] = scale;
		
	}	

}
