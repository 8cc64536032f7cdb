/*
 * Draws a popup panel that fades in and out over its child components and hands back an event code
 * once it has fully closed. open() and close(event) set a state and reset the timer, update(dt)
 * moves the timer and switches state, and draw() uses timer / mAnimationTime as the alpha for the
 * background and the children alike. Input reaches the children only while fully opened. The
 * background is an optional nine-frame sprite border plus either the sprite's center frame or a
 * solid color fill.
 */
package com.talriro.minigolfcommon.game;

/**
 * MenusTextbox sa vykresluje ako popup.
 * Moze obsahovat komponenty, TextUtil, Button atd.
 */
public class MenusTextbox extends MenusGroup {

	/**
	 * A new instance holds Java's default 0, which is STATE_OPENING, until reset, open or
	 * setAsOpened sets the state.
	 */
	public static final int STATE_OPENING = 0;
	public static final int STATE_OPENED = 1;
	public static final int STATE_CLOSING = 2;
	public static final int STATE_INACTIVE = 3;

	protected SpriteObject mSprite;

	/**Farba pozadia.*/
	protected int mColor = 0xFFFFFFFF;

	/**Stav animacie.*/
	protected int mState;

	/**Cas animacie.*/
	protected int mTimer;

	/**Dlzka animacie otvarania a zatvarania.*/
	protected int mAnimationTime = 200;

	/**Event ktory sa ma vygenerovat ked sa box zatvori.*/
	protected int mEventAfterClose = -1;

	/**
	 * Measured by setSprite; drawBackground divides the box size by them to get the stretch
	 * factors for the edge and center frames.
	 */
	private int mHorizontalStep;
	private int mHorizontalMiddleStep;
	private int mVerticalStep;
	private int mVerticalMiddleStep;

	public void reset() {
		mTimer = 0;
		mState = STATE_INACTIVE;
		super.reset();
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getState() {
		return mState;
	}

	public SpriteObject getSprite() {
		return mSprite;
	}

	public void setAsOpened() {
		mState = STATE_OPENED;
		mTimer = mAnimationTime;
	}

	/**
	 * Nastavi sprite, ktory sa pouzije ako ram namiesto okrajov.
	 * Musi mat 9 frameov z ktorych je kazdy ohraniceny.
	 * 0 |1|2
	 * ____
	 * 3|4|5
	 * ----
	 * 6|7|8
	 */
	public void setSprite(SpriteObject sprite) {
		mSprite = sprite;
		if (mSprite != null) {
			// Each frame's size comes from its first collision box: frame 1 gives the top edge
			// width, frame 3 the left edge height, and frame 4 the center size.
			mSprite.setAnimationFrame(1);
			CollisionBox box = mSprite.getCollisionBox(0);
			mHorizontalStep = box.getWidth();
			mSprite.setAnimationFrame(3);
			mVerticalStep = mSprite.getCollisionBox(0).getHeight();
			mSprite.setAnimationFrame(4);
			box = mSprite.getCollisionBox(0);
			mHorizontalMiddleStep = box.getWidth();
			mVerticalMiddleStep = box.getHeight();
		}
	}

	public void pointerEvent(int x, int y, int event) {
		if (mState == STATE_OPENED) {
			super.pointerEvent(x, y, event);
		}
	}
	public void keyEventOccurred(int aKeyCode, int aEventType) {
		if (mState == STATE_OPENED){
			super.keyEventOccurred(aKeyCode, aEventType);
		}
	}

	/**
	 * Vracia kod eventu ak bolo zatvorene.
	 */
	public int update(int dt) {
		switch (mState) {
		case STATE_INACTIVE:
			return -1;

		case STATE_OPENING:
			// Clamped so the state change is exact: with mAnimationTime 200 and dt 50, the fourth
			// update reaches 200 and opens, while a dt of 300 opens at once.
			mTimer = Math.min(mTimer + dt, mAnimationTime);
			if (mTimer == mAnimationTime) {
				mState = STATE_OPENED;
			}
			break;

		case STATE_CLOSING:
			// On the update that reaches 0 the children are skipped and the close event is
			// returned once; later updates return -1.
			mTimer = Math.max(mTimer - dt, 0);
			if (mTimer == 0) {
				mState = STATE_INACTIVE;
				return mEventAfterClose;
			}
			break;
		}
		return super.update(dt);
	}

	public void draw(GraphicsGL graphics, boolean isActive) {
		if (mState != STATE_INACTIVE) {
			float oldAlpha = graphics.getAlpha();
			// Timer 100 of 200 gives alpha 0.5; the old alpha is restored afterwards so later
			// drawing is not faded.
			float alpha = 1f * mTimer / (float) mAnimationTime;
			graphics.setAlpha(alpha);
			graphics.setIgnoreAspectRatio(true);
			drawBackground(graphics);
			graphics.setIgnoreAspectRatio(false);
			super.draw(graphics, isActive);
			graphics.setAlpha(oldAlpha);
		}
	}

	protected void drawBackground(GraphicsGL graphics) {
		int x = getX();
		int y = getY();
		int w = getWidth();
		int h = getHeight();
		// Color is ARGB: 0x80FF0000 gives a 128, r 255, g 0, b 0. Any color but opaque white
		// replaces the sprite's center frame with a solid fill.
		float b = (mColor) & 0xFF;
		float g = (mColor >> 8) & 0xFF;
		float r = (mColor >> 16) & 0xFF;
		float a = (mColor >> 24) & 0xFF;
		boolean fill = mColor != 0xFFFFFFFF;
		if (mSprite != null) {
			// Casti ramu sa k sebe zarovnavaju cez kotvy 0-7
			graphics.setNextDrawAsAnchor(0);
			// Pieces go clockwise from the top-left corner, frames 0, 1, 2, 5, 8, 7, 6, then 3.
			mSprite.setAnimationFrame(0);
			mSprite.draw(graphics, x, y);
			graphics.setDrawAlignedToAnchor(0, 1);

			graphics.setNextDrawAsAnchor(1);
			mSprite.setAnimationFrame(1);
			// Stretched by w / mHorizontalStep: a 300-wide box with a 20-pixel edge frame draws it
			// at scale 15.
			mSprite.drawScaled(graphics, x, y, (float) w / (float) mHorizontalStep, 1f);
			graphics.setDrawAlignedToAnchor(1, 1);

			graphics.setNextDrawAsAnchor(2);
			mSprite.setAnimationFrame(2);
			mSprite.draw(graphics, x + w, y);
			graphics.setDrawAlignedToAnchor(2, 8);
			graphics.setDrawAlignedToAnchor(1, 1);

			graphics.setNextDrawAsAnchor(3);
			mSprite.setAnimationFrame(5);
			mSprite.drawScaled(graphics, x + w, y - mVerticalStep, 1f, -((float) h / (float) mVerticalStep));
			graphics.setDrawAlignedToAnchor(3, 8);
			graphics.setDrawAlignedToAnchor(1, 1);

			graphics.setNextDrawAsAnchor(4);
			mSprite.setAnimationFrame(8);
			mSprite.draw(graphics, x + w, y + h);
			graphics.setDrawAlignedToAnchor(4, 2);
			graphics.setDrawAlignedToAnchor(3, 8);

			graphics.setNextDrawAsAnchor(5);
			mSprite.setAnimationFrame(7);
			mSprite.drawScaled(graphics, x, y + h, (float) w / (float) mHorizontalStep, 1f);
			graphics.setDrawAlignedToAnchor(5, 2);
			graphics.setDrawAlignedToAnchor(3, 8);

			graphics.setNextDrawAsAnchor(6);
			mSprite.setAnimationFrame(6);
			mSprite.draw(graphics, x, y + h);
			graphics.setDrawAlignedToAnchor(6, 4);
			graphics.setDrawAlignedToAnchor(5, 2);
			graphics.setDrawAlignedToAnchor(0, 8);

			graphics.setNextDrawAsAnchor(7);
			mSprite.setAnimationFrame(3);
			mSprite.drawScaled(graphics, x, y - mVerticalStep, 1f, -((float) h / (float) mVerticalStep));
			if (!fill) {
				graphics.setDrawAlignedToAnchor(1, 8);
				graphics.setDrawAlignedToAnchor(3, 2);
				graphics.setDrawAlignedToAnchor(5, 4);
				graphics.setDrawAlignedToAnchor(7, 1);

				mSprite.setAnimationFrame(4);
				mSprite.drawScaled(graphics, x, y - 16, (float) w / (float) mHorizontalMiddleStep,
						-((float) h / (float) mVerticalMiddleStep));
			}
		}

		// Skipped when the alpha byte is 0; bytes are divided by 256, so 255 becomes about 0.996.
		if (a > 0.001 && fill) {
			if (mSprite != null) {
				graphics.setDrawAlignedToAnchor(2, 8);
			}
			graphics.fillRect(GLRenderer.scaleToCurrentWidth(x), GLRenderer.scaleToCurrentHeight(y),
					GLRenderer.scaleToCurrentWidth(w), GLRenderer.scaleToCurrentHeight(h),
					r / 256f, g / 256f, b / 256f, a / 256f);
		}
	}

	/**
	 * Otvori sa.
	 */
	public void open() {
		mTimer = 0;
		mState = STATE_OPENING;
	}

	/**
	 * Zatvori sa. Ked skonci animacia, update vrati zadany kod eventu.
	 */
	public void close(int event) {
		mTimer = mAnimationTime;
		mState = STATE_CLOSING;
		mEventAfterClose = event;
	}
}
