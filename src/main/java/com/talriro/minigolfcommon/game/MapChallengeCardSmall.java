/*
 * Draws and handles input for one small challenge card on the map screen. The static init() reads
 * the card layout from the collision boxes of sprite 97 and caches the screen size, and every card
 * shares those values. init() must run before any card is built, because the constructor reads
 * mPointsToUnlockW. Touch or key input sets a pending click that logicUpdate reports once.
 * updatePoints records whether the card unlocked or scored higher, and the caller then drives the
 * unlock or new-score effect through setAnimationTimer and the flags passed to doDraw.
 */
package com.talriro.minigolfcommon.game;

public class MapChallengeCardSmall
{
	
	/**
	 * Both are measured on the same scale as mAnimationTimer; at 1200, the unlock path below fires
	 * its stars once the timer passes 1200 - 500 = 700.
	 */
	public static final int NEW_SCORE_ANIMATION_DURATION = 1700;
    public static final int UNLOCKING_ANIMATION_DURATION = 1200;

    
    /**
     * Values that updatePoints stores for getStateChange.
     */
    public static final int CARD_NO_CHANGE = 0;
    public static final int CARD_SCORE_CHANGED = 1;
    public static final int CARD_UNLOCKED = 2;

	/**
	 * Values that logicUpdate returns.
	 */
	public static final int EVENT_NONE			= 0;
	public static final int EVENT_CLICK			= 1;
	
	/**
	 * A press inside the card sets DOWN, and a release inside while still DOWN produces
	 * EVENT_CLICK.
	 */
	private static final int STATE_POINTER_UP	= 0;
	private static final int STATE_POINTER_DOWN	= 1;
	/**
	 * Static, so one unlock sound plays however many cards unlock in the same pass; any card's
	 * updatePoints clears it.
	 */
	private static boolean mHiscoreSoundPlayed;
	
	/**
	 * Layout values shared by every card, set only by init().
	 */
	private static int mWidth;
	private static int mHeight;
	private static int mScreenWidth;
	private static int mScreenHeight;
	private int mX;
	private int mY;
	private int mChallengeNumber;
	private int mState;
	private int mReturnState;
	private int mAnimationTimer;
	private boolean mIsLocked;
	private Challenge mChallenge;
	private boolean mIsBonusTrack;
	private int mPreviousPoints;
	private int mCurrentPoints;
	private int mStateChange;
	private float mRotation;

	private MenusTextField mPointsToUnlockStr;
	private int mPointsToUnlockTextHeight;
	private int mPointsToUnlock;
	
	/**
	 * Maps a challenge number to an animation id for the theme picture; a card whose number is at
	 * or past the array length draws no theme picture.
	 */
	private static int[] THEME_IMAGES;

	// Individual collision box data
	private static int mNumberImageX;
	/**
	 * Offsets from the card's top-left corner: most are box centres, while the title and points
	 * text use the horizontal centre and the bottom edge.
	 */
	private static int mNumberImageY;
	private static int mTitleX;
	private static int mTitleY;
	private static int mThemeImageX;
	private static int mThemeImageY;
	private static int mPointsTextX;
	private static int mPointsTextY;
	private static int mPointsToUnlockX;
	private static int mPointsToUnlockY;
	private static int mPointsToUnlockW;
	
	/**
	 * Per-card latch so particles fire once per animation pass; it clears whenever the timer is
	 * back below the firing threshold.
	 */
	private boolean mStarsFired;
	
	public static void init()
	{
		if (Statics.IPHONE_LITE_VERSION)
		{
			// Only challenge numbers 0 and 1 get a theme picture here.
			THEME_IMAGES = new int[] {0, 21};
		}
		else
		{
			int[] images = { 0, 1, 2, 3, 4, 21, 22, 23, 24, 25, 7, 8, 9, 10,
										11, 14, 15, 16, 17, 18, 12, 5, 19, 13, 20, 26, 6, 27
										};
			THEME_IMAGES = images;
		}

		// Sprite 97 serves only as a layout template; boxes 0 to 5 give the card size and the
		// anchor points of each element.
		SpriteObject so = ResourceManager.getAnimation(97);
		
		// CARD
		CollisionBox box = so.getCollisionBox(0);
		mWidth = box.getWidth();
		mHeight = box.getHeight();
		box = so.getCollisionBox(1);
		// Example: a box with x 10, width 100, y 5 and height 20 gives mTitleX 60 and mTitleY 25.
		mTitleX = box.getX() + (box.getWidth() >> 1);
		mTitleY = box.getY() + (box.getHeight());
		box = so.getCollisionBox(5);
		// Left edge and bottom of box 5; its width becomes the wrap width of the points-to-unlock
		// text.
		mPointsToUnlockX = box.getX();
		mPointsToUnlockY = box.getY() + (box.getHeight());
		mPointsToUnlockW = box.getWidth();
		box = so.getCollisionBox(2);
		mThemeImageX = box.getX() + (box.getWidth() >> 1);
		mThemeImageY = box.getY() + (box.getHeight() >> 1);
		box = so.getCollisionBox(3);
		mNumberImageX = box.getX() + (box.getWidth() >> 1);
		mNumberImageY = box.getY() + (box.getHeight() >> 1);
		box = so.getCollisionBox(4);
		mPointsTextX = box.getX() + (box.getWidth() >> 1);
		mPointsTextY = box.getY() + (box.getHeight());

		// Cached for isVisible.
		mScreenWidth = Toolkit.getScreenWidth();
		mScreenHeight = Toolkit.getScreenHeight();
	}
	
	/**
	 * Read by doDraw and drawNewScoreAnimation to pick the phase of the running effect.
	 */
	public void setAnimationTimer(int timer)
	{
		mAnimationTimer = timer;
	}
	
	public MapChallengeCardSmall(int number, Challenge challenge, boolean isLocked, int points, float rotation, boolean isBonusTrack)
	{
		mChallengeNumber = number;
		mChallenge = challenge;
		mIsLocked = isLocked;
		mIsBonusTrack = isBonusTrack;
		mCurrentPoints = points;
		// Stored as a fraction of a full turn, so 90 becomes 0.25; drawNewScoreAnimation
		// multiplies it by 2π.
		mRotation = rotation / 360f;
		
		mPointsToUnlockStr = new MenusTextField(80);
		mPointsToUnlockStr.setFont(DCMinigolf3D.smFontHeadlineSmall);
		mPointsToUnlockStr.setWidth(mPointsToUnlockW);
		mPointsToUnlockStr.setAlignment(17);

		if (mIsLocked == true)
		{
			// Example: 30 required and 27 earned gives 3 and text 72 filled with "3"; a result of
			// 1 or less picks text 71.
			int pointsToUnlock = mChallenge.getRequiredPoints() - DCMinigolf3D.getTotalPoints();
			int textId = pointsToUnlock > 1 ? 72 : 71;

			if(mIsBonusTrack == false)
			{
				String[] text = {Integer.toString(pointsToUnlock)};
				mPointsToUnlockStr.setText(Toolkit.replaceParameters(Toolkit.getText(textId),text));
			}
			else
			{
				//if bonus track
				if(number > 19 && number < 24)
				{
					mPointsToUnlockStr.setText(Toolkit.getText(73));
				}
				else
				{
					mPointsToUnlockStr.setText(Toolkit.getText(74));				
				}
			}
			// Cached so doDraw can place the text with its bottom on the bottom edge of box 5.
			mPointsToUnlockTextHeight = mPointsToUnlockStr.getHeight();
			mPointsToUnlock = pointsToUnlock;
		}
	}
	
	public void setPosition(int x, int y)
	{
		mX = x;
		mY = y;
	}

	public int getX()
	{
		return mX;
	}

	public int getY()
	{
		return mY;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}
	
	public int logicUpdate(int aTime)
	{
		// The click is reported once and then cleared, so the next call returns EVENT_NONE until
		// another click.
		if (mReturnState == EVENT_CLICK)
		{
			mReturnState = EVENT_NONE;
			return EVENT_CLICK;
		}
		
		return mReturnState;
	}
	
	public void doDraw(GraphicsGL g, boolean kartStarEffectActive, boolean cardIsUnlocking)
	{
		// The card is scaled about its horizontal centre and keeps its top edge at mY. Example: mX
		// 100, mWidth 200 and dsf 0.5 give a centre of 200, a scaled width of 100 and mXScaled
		// 150.
		float dsf = GLRenderer.getDeviceScaleFactor();
		int mWidthScaled = (int)(mWidth * dsf);
		int mHeightScaled = (int)(mHeight * dsf);
		int scaledCenterX = (int) (mX + (mWidth / 2f));
		int scaledCenterY = (int) (mY + (mHeight / 2f));
		int mXScaled = (int) (scaledCenterX - (mWidthScaled / 2f));
		int mYScaled = (int) mY;
		
		// Off-screen cards draw nothing, and their star and sound triggers do not run either.
		if (isVisible())
		{
			float prevAlpha = g.getAlpha();
			float cardAlpha = 1.0f;
			g.setAlpha(prevAlpha * cardAlpha);
			// The pivot is the unscaled card centre; this rotation applies to everything drawn
			// until it is reset to 0 near the end.
			g.setPivotPoint(scaledCenterX, scaledCenterY);
			g.setRotation(mRotation);
			g.setNextDrawAsAnchor(0);
			ResourceManager.getAnimation(98).drawScaled(g, mXScaled, mYScaled, dsf, dsf);
			boolean drawLocked = mIsLocked;
			boolean drawUnlocked = !mIsLocked;
			
			// While unlocking, the locked layer is drawn over the unlocked one until 1100, and it
			// fades out from 800 onward.
			if (cardIsUnlocking)
			{
				if (mAnimationTimer < 1100)
				{
					drawLocked = true;
				}
			}
			
			// unlocked background
			int type = mChallenge.getType();
			SpriteObject barSprite = ResourceManager.getAnimation(100);

			//The Middle Bar of the Select level box needs some extra offset for the scaled versions.
			int backgroundYBoxOffset = (dsf<1) ? (int)(barSprite.getFrameHeight()/2f) : 0;
			
			if (drawUnlocked)
			{
				// The bar frame is the challenge type; the locked layer uses frame 4.
				barSprite.setAnimationFrame(type);
				barSprite.drawScaled(g, mXScaled, mY + backgroundYBoxOffset, dsf, dsf);
				
				if (mChallengeNumber < THEME_IMAGES.length)
				{
					// enable texture repeat
					g.setTextureBorder(0.0f, 0.005f);
					SpriteObject sprite = ResourceManager.getAnimation(THEME_IMAGES[mChallengeNumber]);
					
					int mThemeImageXScaled = (int) ((mThemeImageX * dsf) +1);
					int mThemeImageYScaled = (int) (mThemeImageY * dsf) + ((dsf<1) ? (int)5 : 0);
					
					g.setDrawAlignedToAnchor(0, 256);
					sprite.drawScaled(g, mXScaled + mThemeImageXScaled, mYScaled + mThemeImageYScaled, dsf, dsf);
					
					// disable texture repeat
					g.setTextureBorder(0.0f, 0.0f);
				}
				
				// Bonus cards show sprite 123 only once they have points, and no text.
				if(mIsBonusTrack)
				{
					if(kartStarEffectActive)
					{
						drawNewScoreAnimation(g);
					}
					else
					{
						if(mCurrentPoints > 0)
						{	
							int mNumberImageXScaled = (int) (mNumberImageX * dsf);
							int mNumberImageYScaled = (int) (mNumberImageY * dsf);

							SpriteObject animSprite = ResourceManager.getAnimation(123);
							animSprite.drawScaled(g, mXScaled + mNumberImageXScaled, mYScaled + mNumberImageYScaled, dsf, dsf);
						}
					}
				}
				else
				{
					
					// Trial cards numbered 5 and up show text 151 in place of points; the font is
					// switched back afterwards because this text field is shared with the
					// points-to-unlock text.
					if(Toolkit.GetIsTrialVersion() && mChallengeNumber >= 5)
					{
						//SHOW LEVEL LOCKED SMALL TEXT
						if (!cardIsUnlocking)
						{
							mPointsToUnlockStr.setFont(DCMinigolf3D.smChallengeFontHeavy);
							mPointsToUnlockStr.setText(Toolkit.getText(151));
							mPointsToUnlockStr.setX(mX + mPointsToUnlockX);
							// Places the text's bottom on the title line.
							mPointsToUnlockStr.setY(mY + mTitleY - mPointsToUnlockStr.getHeight());
							mPointsToUnlockStr.draw(g, true, false);
							mPointsToUnlockStr.setFont(DCMinigolf3D.smFontHeadlineSmall);
						}
						
					}
					else
					{
						if(kartStarEffectActive)
						{
							drawNewScoreAnimation(g);
						}
						else
						{
							SpriteObject animSprite = ResourceManager.getAnimation(102);
							// The frame index is the point count itself.
							animSprite.setAnimationFrame(mCurrentPoints);
							int mNumberImageXScaled = (int) (mNumberImageX * dsf);
							int mNumberImageYScaled = (int) (mNumberImageY * dsf);
							animSprite.drawScaled(g, mXScaled + mNumberImageXScaled, mYScaled + mNumberImageYScaled, dsf, dsf);
						}
						
						// draw points text
						String pointsTxt;
						// Text 98 is used for exactly 1 point, and also for 0 points when language
						// index 1 is selected; otherwise text 97.
						if (mCurrentPoints == 1 || ((mCurrentPoints == 0) && Toolkit.getSelectedLanguageIndex() == 1))
						{
							pointsTxt = Toolkit.getText(98);
						}
						else
						{
							pointsTxt = Toolkit.getText(97);
						}
						int mPointsTextXScaled = (int) (mPointsTextX * dsf);
						int mPointsTextYScaled = mPointsTextY;
						DCMinigolf3D.smFontHeadlineSmall.drawStringScaled(g, pointsTxt, mXScaled + mPointsTextXScaled, mYScaled + mPointsTextYScaled, 33, dsf * 0.8f, dsf * 0.9f,false);	
					}
				}

				// draw title
				if (!Toolkit.GetIsTrialVersion() || mChallengeNumber < 5)
				{
					String title = Toolkit.getText(Challenge.CHALLENGE_TITLES_UPPER[type]);
					int mTitleXScaled = (int) (mTitleX * dsf);
					int mTitleYScaled = (int) (mTitleY / dsf);
					//move down slightly for scaled verisons to correct the extra scaling the font class does.
					if(dsf<1)
					{
						float h = DCMinigolf3D.smFontHeadlineSmall.getHeight();
						mTitleYScaled = (int)(mTitleYScaled + (h/2f) * dsf);
					}
					DCMinigolf3D.smFontHeadlineSmall.drawStringScaled(g, title, mXScaled + mTitleXScaled, mYScaled + mTitleYScaled, 33, dsf, dsf,false);
				}
			}

			if (drawLocked)
			{
				// Saved here and restored at the end of this block, because the icon and star
				// burst change scale and pivot.
				int oldPivotX = g.getPivotX();
				int oldPivotY = g.getPivotY();
				float oldScaleX = g.getScaleX();
				float oldScaleY = g.getScaleY();
				float oldAlpha = g.getAlpha();
				
				// locked background
				float backgroundAlpha;
				if (cardIsUnlocking && mAnimationTimer >= 800 && mAnimationTimer < 800 + 300)
				{
					int max = 300;
					int val = (mAnimationTimer - 800); 
					// Linear fade: timer 950 gives val 150 and alpha 0.5; at 1100 the locked layer
					// stops drawing.
					backgroundAlpha =  1 - ( 1 * val / (float)max);
				}
				else
				{
					backgroundAlpha = 1.0f;
				}
				g.setAlpha(backgroundAlpha * cardAlpha);
					barSprite.setAnimationFrame(4);
					barSprite.drawScaled(g, mXScaled, mY + backgroundYBoxOffset, dsf, dsf);

				int mThemeImageXScaled = (int) (mThemeImageX * dsf);
				int mThemeImageYScaled = (int) (mThemeImageY * dsf);
				
					ResourceManager.getAnimation(79).drawScaled(g, mXScaled + mThemeImageXScaled, mYScaled + mThemeImageYScaled, dsf, dsf);					
				
				g.setAlpha(oldAlpha);

				// effects for unlocking animation
				SpriteObject so;
				
				// type icon
				if (mIsBonusTrack)
				{
					so = ResourceManager.getAnimation(81);
				}
				else
				{
					so = ResourceManager.getAnimation(80);
				}
				float scale = 1.0f;
				float alpha = 1.0f;
				
				if (cardIsUnlocking)
				{
					// The icon stays at full size until 300, then grows from 1 to 3.5 while fading
					// until 650. Example: timer 475 gives progress 0.5, scale 2.25 and alpha 0.5.
					// From 650 on it is hidden.
					if (mAnimationTimer >= 300+350)
					{
						// out of the screen
						scale = -1; 
					}
					else if (mAnimationTimer >= 300)
					{
						// scale up and fade
						float progress = 1.0f * (mAnimationTimer - 300)/350; 
						alpha = 1f - progress;
						scale = 1.0f + 2.5f * progress;
					}
					// Past 700 the stars and unlock sound fire once; falling back below 700
					// re-arms the latch.
					if	(mAnimationTimer > UNLOCKING_ANIMATION_DURATION - 500)
					{
						if (!mStarsFired)
						{
							// fire star particle fountain
							MapScreen.startStarParticles(mX + mThemeImageX, mY + mThemeImageY);
							if (!mHiscoreSoundPlayed)
							{
								SoundManager.getInstance().playSound(ResourceIDs.RID_SND_UNLOCK);
								mHiscoreSoundPlayed = true;
							}
							mStarsFired = true;
						}
					}
					else
					{
						mStarsFired = false;
					}
				}

				// A negative scale marks the icon as hidden.
				if (scale > 0)
				{
					g.setAlpha(alpha * cardAlpha);
					g.setScale(scale, scale);
					g.setPivotPoint(mX + mThemeImageX, mY + mThemeImageY);
					so.drawScaled(g, mXScaled + mThemeImageXScaled, mYScaled + mThemeImageYScaled, dsf, dsf);										
				}				

				// draw title
				if (!Toolkit.GetIsTrialVersion() || mChallengeNumber < 5)
				{
					String title = Toolkit.getText(Challenge.CHALLENGE_TITLES_UPPER[type]);
					int mTitleXSc = (int) (mTitleX * dsf);
					int mTitleYSc = (int) (mTitleY / dsf);

					if(dsf<1)
					{
						float h = DCMinigolf3D.smFontHeadlineSmall.getHeight();
						mTitleYSc = (int)(mTitleYSc + (h/2f) * dsf);
					}
					DCMinigolf3D.smFontHeadlineSmall.drawStringScaled(g, title, mXScaled + mTitleXSc, mYScaled + mTitleYSc, 33, dsf, dsf,false);
				}
				
				if (cardIsUnlocking)
				{
					// Star burst sprite 82: scale runs from 0.2 at 400 to 3.0 at 800. Alpha is 0.5
					// until progress reaches 0.8 (timer 720) and then falls to 0 at 800. Example:
					// timer 760 gives progress 0.9, alpha 0.25 and scale 2.72. At exactly 400 it
					// is not drawn.
					scale = 0.2f;
					
					
					if (mAnimationTimer >= 800)
					{
						// out of the screen
						scale = -1; 
					}
					else if (mAnimationTimer >= 400)
					{
						// scale up and fade
						float progress = 1.0f * (mAnimationTimer - 400)/400;
						if (progress < 0.8f)
						{
							alpha = 0.5f;
						}
						else
						{
							alpha = 0.5f  * (1f - (progress - 0.8f)/0.2f);
						}
						scale += 2.8f * progress;
					}
					if (scale > 0
						&& mAnimationTimer > 400)
					{
						g.setScale(scale, scale);
						g.setAlpha(alpha);
						g.setPivotPoint(mX + mThemeImageX, mY + mThemeImageY);
						
						ResourceManager.getAnimation(82).draw(g, mX + mThemeImageX, mY + mThemeImageY);
					}
				}
				
				// draw points to unlocked text															
				if (!cardIsUnlocking && (!Toolkit.GetIsTrialVersion() || mChallengeNumber < 5))
				{
					// The width is scaled only for this draw and then put back, so the stored
					// width stays unscaled for the next frame.
					mPointsToUnlockStr.setX(mPointsToUnlockX + mXScaled);
					mPointsToUnlockStr.setY(mY + mPointsToUnlockY - mPointsToUnlockTextHeight);
					int w = mPointsToUnlockStr.getWidth();
					mPointsToUnlockStr.setWidth((int)(w*dsf));
					mPointsToUnlockStr.draw(g,true,false);
					mPointsToUnlockStr.setWidth(w);
				}

				// restore state
				g.setAlpha(oldAlpha);
				g.setScale(oldScaleX, oldScaleY);
				g.setPivotPoint(oldPivotX, oldPivotY);				
			}

			// draw highlight
			if (mState == STATE_POINTER_DOWN)
			{
				AnimationFrame.setAlignQuad(true);
				int glowXsc = (GLRenderer.getDeviceScaleFactor() < 1f) ? mXScaled+5 : mXScaled+5; 
				int glowYsc = (GLRenderer.getDeviceScaleFactor() < 1f) ? mYScaled+5 : mYScaled; 
				ResourceManager.getAnimation(58).drawScaled(g, glowXsc, glowYsc, dsf, dsf);
				AnimationFrame.clearAlignment();
			}

			// Resets to neutral values instead of the caller's pivot, scale and rotation.
			g.setAlpha(prevAlpha);
			g.setRotation(0);
			g.setScale(1,1);
			g.setPivotPoint(0, 0);
			
			//HIGHLIGHT Keyboard selected levels in the LEFT, LEFT center, RIGHT CENTER, RIGHT POSITIONS
			if(new Integer(MapScreen.mapChallengeCardSmallposX.elementAt(newselectedIndex).toString()).intValue() >= mX
					&& new Integer(MapScreen.mapChallengeCardSmallposX.elementAt(newselectedIndex).toString()).intValue() <= mX + mWidth
					&& new Integer(MapScreen.mapChallengeCardSmallposY.elementAt(newselectedIndex).toString()).intValue() >= mY
					&& new Integer(MapScreen.mapChallengeCardSmallposY.elementAt(newselectedIndex).toString()).intValue() <= mY + mHeight)
			{
				AnimationFrame.setAlignQuad(true);
				int glowXsc = (GLRenderer.getDeviceScaleFactor() < 1f) ? mXScaled+5 : mXScaled+5; 
				int glowYsc = (GLRenderer.getDeviceScaleFactor() < 1f) ? mYScaled+5 : mYScaled; 
				ResourceManager.getAnimation(58).drawScaled(g, glowXsc, glowYsc, dsf, dsf);
				AnimationFrame.clearAlignment();
			}
		}
	}
	
	/**
	 * For non-bonus cards the old score is drawn still. The new score fades in over the first 400
	 * (timer 200 gives alpha 0.5), and its scale eases from 4 down to 1 by 650, up to 1.2 by 850
	 * and back to 1 by 1050. After that the scale stays at 1.
	 */
	private void drawNewScoreAnimation(GraphicsGL g)
	{
		SpriteObject animSprite = null;
		
		if(!mIsBonusTrack)
		{
			animSprite = ResourceManager.getAnimation(102);
			animSprite.setAnimationFrame(mPreviousPoints);
			
			animSprite.draw(g, mX + mNumberImageX, mY + mNumberImageY);
			
		}
		float alpha = mAnimationTimer / 400f; 
		alpha = Math.min(1.0f, Math.max(0.0f, alpha));
		float scale = 1.0f;
		if (mAnimationTimer <= 650)
		{
			// scaling up
			scale = MapScreen.cubicEaseOut(mAnimationTimer, 4.0f, -3.0f, 650);
		}
		else if (mAnimationTimer > 650 && mAnimationTimer <= 650 + 200)
		{
			// scaling down
			scale = MapScreen.cubicEaseIn(mAnimationTimer - 650, 1.0f, 0.2f, 200);
		}
		else if (mAnimationTimer > 650 + 200 && mAnimationTimer <= 650 + 400)
		{
			// scaling up
			scale = MapScreen.cubicEaseOut(mAnimationTimer - 650 - 200, 1.2f, -0.2f, 200);
		}		

		int oldPivotX = g.getPivotX();
		int oldPivotY = g.getPivotY();
		float oldScaleX = g.getScaleX();
		float oldScaleY = g.getScaleY();
		float oldAlpha = g.getAlpha();
		float oldRot = g.getRotation();

		// calc real x/y
		float dx = mNumberImageX - (mWidth / 2);
		float dy = mNumberImageY - (mHeight / 2);
		
		float currentAngle = mRotation;
		final float cosf = (float)Math.cos(2.0f * currentAngle * Math.PI);
		final float sinf = (float)Math.sin(2.0f * currentAngle * Math.PI);
		float dx2 = dx * cosf - dy * sinf;
		float dy2 = dx * sinf + dy * cosf;
		int x = mX + (mWidth / 2) + (int)(dx2);
		int y = mY + (mHeight / 2) + (int)(dy2);

		g.setAlpha(alpha);
		g.setScale(scale, scale);
		g.setPivotPoint(x, y);
		g.setRotation(mRotation);
		if(mIsBonusTrack)
		{			
			animSprite = ResourceManager.getAnimation(123);
			animSprite.setAnimationFrame(0);
		}
		else
		{
			// kart
			animSprite.setAnimationFrame(mCurrentPoints);
		}
		animSprite.draw(g, x, y);
		// The rotation is put back before the star burst, so the burst itself is not rotated.
		g.setRotation(oldRot);

		// draw stars for new score
		float alpha2 = 1.0f;
		scale = 0.2f;
		
		
		// Same burst curve as the unlock effect, shifted to run from 650 to 1050; it is hidden
		// before 650 too.
		if (mAnimationTimer >= 1050)
		{
			// out of the screen
			scale = -1; 
		}
		else if (mAnimationTimer >= 650)
		{
			// scale up and fade
			float progress = 1.0f * (mAnimationTimer - 650)/400;
			if (progress < 0.8f)
			{
				alpha2 = 0.5f;
			}
			else
			{
				alpha2 = 0.5f  * (1f - (progress - 0.8f)/0.2f);
			}
			scale += 2.8f * progress;
		}
		else
		{
			scale = -1;
		}
		
		if (scale > 0)
		{
			g.setScale(scale, scale);
			g.setAlpha(alpha2);
			g.setPivotPoint(x, y);
			
			ResourceManager.getAnimation(82).draw(g, x, y);
		}
		
		g.setAlpha(oldAlpha);
		g.setScale(oldScaleX, oldScaleY);
		g.setPivotPoint(oldPivotX, oldPivotY);				
		
		// After 650, particles and the high-score sound fire once per pass; this uses the same
		// mStarsFired latch as the unlock path.
		if (mAnimationTimer > 650)
		{
			if (!mStarsFired)
			{
				// fire star particle fountain
				MapScreen.startStarParticles(x, y);
				SoundManager.getInstance().playSound(ResourceIDs.RID_SND_HIGH_SCORE);
				mStarsFired = true;
			}
		}
		else
		{
			mStarsFired = false;
		}
	}
	
	public boolean isPointerWithin(int x, int y)
	{
		// The bounds here are strict, so a point on the card edge returns false, while
		// pointerEventOccurred counts edges as inside.
		return (x > mX && x < mX + mWidth && y > mY && y < mY + mHeight); 
	}
	private int selectedIndex;
	private int newselectedIndex;
	/**
	 * Event type 0 is a press and 1 is a release; codes 21, 22 and 23 are left, right and select.
	 */
	public void keyEventOccurred(int aKeyCode, int aEventType)
	{
		// key pressed
		if (aEventType == 0)
		{
			switch (aKeyCode)
			{
				// left
				case 21:
					selectedIndex--;
					// selectedIndex stays within the position list and newselectedIndex within 0
					// to 3; only newselectedIndex is used for the lookups.
					if (selectedIndex <= 0)
						selectedIndex = 0;
					
					newselectedIndex--;
					if (newselectedIndex <= 0)
						newselectedIndex = 0;
					break;
					 
				// right
				case 22:
					selectedIndex++;
					if (selectedIndex >= MapScreen.mapChallengeCardSmallposX.size())
						selectedIndex = MapScreen.mapChallengeCardSmallposX.size() - 1;
					
					newselectedIndex++;
					if (newselectedIndex >= 3)
						newselectedIndex = 3;
					break;
					 
				// select: press the highlighted card
				case 23:
					// Select turns the highlighted slot's stored position into a press at that
					// point; the following key release completes the click there.
					pointerEventOccurred(vectortoInteger(MapScreen.mapChallengeCardSmallposX.elementAt(newselectedIndex).toString()), vectortoInteger(MapScreen.mapChallengeCardSmallposY.elementAt(newselectedIndex).toString()), 0);
					break;
			}
		}
		
		// key released
		if (aEventType == 1)
		{
			// Any key release sends a release at the highlighted slot's position.
			pointerEventOccurred(vectortoInteger(MapScreen.mapChallengeCardSmallposX.elementAt(newselectedIndex).toString()), vectortoInteger(MapScreen.mapChallengeCardSmallposY.elementAt(newselectedIndex).toString()), 1);
		}
	}
	
	public void pointerEventOccurred(int x, int y, int aPointerEventType)
	{
		// Locked cards ignore pointer input, so they never highlight or click.
		if (!mIsLocked)
		{
			// pressed
			if (aPointerEventType == 0)
			{
				if (x >= mX && x <= mX + mWidth && y >= mY && y <= mY + mHeight)
				{
					mState = STATE_POINTER_DOWN;
				}
				else
				{
					mState = STATE_POINTER_UP;
				}
			}
			// dragged
			else if (aPointerEventType == 2)
			{
			}
			// released
			else if (aPointerEventType == 1)
			{
				// A click needs both the press and the release inside the card; a release always
				// returns the state to UP.
				if (mState == STATE_POINTER_DOWN)
				{
					if (x >= mX && x <= mX + mWidth && y >= mY && y <= mY + mHeight)
					{
						mReturnState = EVENT_CLICK;
					}
				}
				mState = STATE_POINTER_UP;
			}
		}
	}
	
	public int vectortoInteger( String stri)
	{
		// Parses a decimal string; a non-numeric string throws NumberFormatException.
		return (new Integer(stri)).intValue();
	}
	
	public boolean getIsLocked()
	{
		return mIsLocked;
	}
	
	/**
	 * Unlocking takes priority over a score change, and an equal or lower score records no change.
	 * The latches are cleared so the next animation can fire its stars and sound.
	 */
	public void updatePoints(int points, boolean isLocked)
	{
		mHiscoreSoundPlayed = false;
		mStarsFired = false;
		mStateChange = CARD_NO_CHANGE;
		mPreviousPoints = mCurrentPoints;
		if (mIsLocked && !isLocked)
		{
			mStateChange = CARD_UNLOCKED;
		}
		else if (points > mCurrentPoints)
		{
			mStateChange = CARD_SCORE_CHANGED;
		}
		mIsLocked = isLocked;
		mCurrentPoints = points;

		if (mIsLocked)
		{
			int pointsToUnlock = mChallenge.getRequiredPoints() - DCMinigolf3D.getTotalPoints();
			int textId = pointsToUnlock > 1 ? 72 : 71;
			if(mIsBonusTrack==false)
			{
				// The text is rebuilt only when the count has changed.
				if (pointsToUnlock != mPointsToUnlock)
				{
					String[] text = {Integer.toString(pointsToUnlock)};
					mPointsToUnlockStr.setText(Toolkit.replaceParameters(Toolkit.getText(textId),text));
					mPointsToUnlockTextHeight = mPointsToUnlockStr.getHeight(); 
					mPointsToUnlock = pointsToUnlock;
				}
			}
			else
			{
				//if bonus track
				if(mChallengeNumber > 19 && mChallengeNumber < 24)
				{
					mPointsToUnlockStr.setText(Toolkit.getText(73));
					mPointsToUnlockTextHeight = mPointsToUnlockStr.getHeight();
				}
				else
				{
					mPointsToUnlockStr.setText(Toolkit.getText(74));
					mPointsToUnlockTextHeight = mPointsToUnlockStr.getHeight();
				}
			}
		}
	}
	
	public void updateTexts()
	{
		// Rebuilds the text from the cached count without reading the total again, whatever the
		// lock state.
		int textId = mPointsToUnlock > 1 ? 72 : 71;
		if(mIsBonusTrack == false)
		{
			String[] text = {Integer.toString(mPointsToUnlock)};
			mPointsToUnlockStr.setText(Toolkit.replaceParameters(Toolkit.getText(textId),text));
		}
		else
		{
			//if bonus track
			if(mChallengeNumber > 19 && mChallengeNumber < 24)
			{
				mPointsToUnlockStr.setText(Toolkit.getText(73));
			}
			else
			{
				mPointsToUnlockStr.setText(Toolkit.getText(74));				
			}
		}
		
		mPointsToUnlockTextHeight = mPointsToUnlockStr.getHeight();
	}
	
	public int getCurrentPoints()
	{
		return mCurrentPoints;
	}
	
	public int getPreviousPoints()
	{
		return mPreviousPoints;
	}
	
	public int getStateChange()
	{
		return mStateChange;
	}

	public boolean isVisible()
	{
		// Only some part of the card needs to be on screen; the vertical test allows a 15-pixel
		// margin and uses the unscaled card size.
		return 	mX > -MapChallengeCardSmall.mWidth && mX < MapChallengeCardSmall.mScreenWidth &&
							mY > -MapChallengeCardSmall.mHeight-15 && mY < MapChallengeCardSmall.mScreenHeight+15; 
	}
}
