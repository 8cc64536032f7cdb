/*
 * Draws a menu textbox's components clipped to its own height and shifted up by a fraction of
 * their overflow, and lets pointer drags scroll them. The fraction, mScrollingPercentage (0 to 1),
 * drives both the content shift in draw and the scroll bar handle position. A separate pixel
 * offset, mYOffset, is clamped by clipYOffset and keeps moving after a drag through a decaying
 * cursor speed applied in update. update also fades the scroll bar in while dragging and out
 * otherwise. addComponent and setScrollingAreaHeight rerun updateNeedsScrolling, which picks
 * between scrolled drawing and the plain parent draw.
 */
package com.talriro.minigolfcommon.game;

public class MenusScrollingTextbox extends MenusTextbox
{
	/**
	 * Full-opacity level of mScrollBarTimer, in update's dt units; the timer rises at ten times
	 * dt, so fading in takes 200 units while fading out takes 2000.
	 */
	private static final int SCROLLBAR_FADE_TIME = 2000;
	/**
	 * Area set by setArea; while both its width and height are positive, clipYOffset clamps
	 * against mAreaH instead of mHeight.
	 */
	private int mAreaX = 0;
	private int mAreaY = 0;
	private int mAreaW = 0;
	private int mAreaH = 0;

	@Override
	public void setSprite(SpriteObject s)
	{
		super.setSprite(s);
		// Frame 0 is selected before reading collision box 0, whose size becomes the corner size
		// that setAreaOffset uses.
		s.setAnimationFrame(0);
		CollisionBox box = s.getCollisionBox(0);
		mTextBoxCornerWidth = box.getWidth();
		mTextBoxCornerHeight = box.getHeight();
	}

	/**
	 * Total content height; draw scrolls by this minus the visible height, times
	 * mScrollingPercentage.
	 */
	public void setScrollingAreaHeight(int height)
	{
		mScrollingAreaHeight = height;
		
		updateNeedsScrolling();
	}

	protected int mTextBoxCornerHeight;
	protected int mTextBoxCornerWidth;
	protected int mYOffset;

	protected boolean mNeedScrolling;
	private int mBoxY;
	protected int mScrollingAreaHeight;

	// States used for scrolling
	private static final int PRESSING_STATE_NONE = 0;
	private static final int PRESSING_STATE_TEXT = 1;
	private static final int PRESSING_STATE_THUMB = 2;
	private static final int PRESSING_STATE_BAR = 3;

	private int mPressingState;
	/**
	 * A value of -999 (any negative) means no previous pointer position, so drag events are
	 * ignored until a new press.
	 */
	private int mPointerOldY;
	protected SpriteObject smScrollingSprite = ResourceManager.getAnimation(117);
	protected SpriteObject smScrollingBgHandle = ResourceManager.getAnimation(118);
	protected float mScrollingPercentage;
	/**
	 * Fade timer for this textbox's own scroll bar.
	 */
	private int mScrollBarTimer;
	private int mScrollingSpriteOffsetX;
	private int mScrollingSpriteOffsetY;
	/**
	 * Momentum in pixels per update, built up by drags and decayed by 5 toward zero in update.
	 */
	private float mCursorSpeed;
	private static final boolean USE_OFFSET_APPROACH = false;

	@Override
	public void reset()
	{
		mYOffset = 0;
		
		mPressingState = PRESSING_STATE_NONE;
		mPointerOldY = -999;
		
		mScrollingPercentage = 0.0f;
		mScrollBarTimer = 0;
		
		super.reset();	
		open();
	}

	@Override
	public void draw(GraphicsGL g, boolean aCurrent)
	{
		g.setUseSourceAlpha(false);
		
		// Nothing is drawn in state 3 (closed)
		if(mState != 3)
		{
			if (mNeedScrolling)
			{
				float oldAlpha = g.getAlpha();
				// The background alpha follows the open/close animation, mTimer over
				// mAnimationTime.
				float alpha = (mTimer * 1.0f) / mAnimationTime;
				g.setAlpha(alpha);

				g.setIgnoreAspectRatio(true);
				drawBackground(g);
				g.setIgnoreAspectRatio(false);

				g.setAlpha(oldAlpha);

				g.setClip(0, GLRenderer.scaleToCurrentHeight(getY()), GLRenderer._width, GLRenderer.scaleToCurrentHeight(mHeight));

				// Shift the content up by the scrolled distance while drawing
				int y = mY;
				// Example: content 600, height 200, percentage 0.5 shifts the content up 200
				// pixels; mY is restored afterwards, so the shift lasts only while the components
				// draw.
				float distanceToScroll = (mScrollingAreaHeight - getHeight()) * mScrollingPercentage;
				setY(mY - (int) distanceToScroll);

				// Non-modal components draw first and the modal item last, so it lands on top;
				// while a modal item exists only it receives aCurrent.
				for (int i = 0; i < mComponents.size(); i++)
				{
					MenusComponent c = (MenusComponent) mComponents.elementAt(i);
					if (mModalItem != c)
					{
						c.draw(g, aCurrent && ((mModalItem == null) || (mModalItem == c)));
					}
				}
				if (mModalItem != null)
				{
					for (int i = 0; i < mComponents.size(); i++)
					{
						MenusComponent c = (MenusComponent) mComponents.elementAt(i);
						if (mModalItem == c)
						{
							c.draw(g, aCurrent && ((mModalItem == null) || (mModalItem == c)));
						}
					}
				}

				setY(y);

				// Resets the clip to the full screen so drawing after this textbox is not cut off.
				g.setClip(0, 0, GLRenderer._width, GLRenderer._height);
				
				g.setUseSourceAlpha(true);
				
				if (mScrollBarTimer > 0)
				{
					oldAlpha = g.getAlpha();
					// Example: timer 1000 gives scroll bar alpha 0.5.
					float scrollAlpha = (mScrollBarTimer * 1.0f) / SCROLLBAR_FADE_TIME;
					g.setAlpha(scrollAlpha);
					
					drawScrollBar(g);
					
					g.setAlpha(oldAlpha);
				}
				
			}
			else
			{
				super.draw(g, aCurrent);
			}
		}
	}

	private void drawScrollBar(GraphicsGL g)
	{
		int yOffset = mScrollingSpriteOffsetY;
		smScrollingSprite.draw(g, 0, yOffset); //Draw the scroll bar at the offset
		CollisionBox box = smScrollingSprite.getCollisionBox(0);

		int handleHeight = smScrollingBgHandle.getHeight();
		// Example: box height 300, handle 40, percentage 0.5 gives a 130 offset, and adding half
		// the handle (20) centres it.
		int handleMoveArea = box.getHeight() - handleHeight;
		int handleX = box.getX() + (box.getWidth() >> 1);
		float handleOffset = mScrollingPercentage * handleMoveArea;
		
		int handleY = box.getY() + (int) handleOffset + handleHeight / 2;
		// The handle's Y is scaled and then measured up from the bottom of the screen.
		smScrollingBgHandle.draw(g, GLRenderer.scaleToCurrentWidth(handleX), GLRenderer._height - GLRenderer.scaleToCurrentHeight(handleY + yOffset));
	}

	@Override
	public int update(int dt)
	{
		if (mCursorSpeed != 0)
		{
			// Positive speed (pointer moved down) lowers the offset; speed 12 moves it by 12, 7,
			// then 2 over three updates before stopping.
			mYOffset -= (int)mCursorSpeed;
			
			clipYOffset();
			
			if (mCursorSpeed > 0)
			{
				mCursorSpeed = Math.max(0, mCursorSpeed - 5);
			}
			else
			{
				mCursorSpeed = Math.min(0, mCursorSpeed + 5);
			}
		}
		
		// Fade the scroll bar in while dragging or scrolling, out otherwise
		if (mPressingState != PRESSING_STATE_TEXT && !(Math.abs(mCursorSpeed) > 0.1f))
		{
			mScrollBarTimer -= dt;
			mScrollBarTimer = Math.max(mScrollBarTimer, 0);
		}
		else
		{
			mScrollBarTimer += (dt * 10);
			mScrollBarTimer = Math.min(mScrollBarTimer, SCROLLBAR_FADE_TIME);
		}

		// The result comes from the parent's update after the scroll state is advanced.
		return super.update(dt);
	}

	@Override
	public void pointerEvent(int aX, int aY, int aEventType)
	{
		if (mNeedScrolling)
		{
			boolean pressedOnThumb = false;
			float thumbY = (getHeight() - smScrollingSprite.getHeight()) * mScrollingPercentage;
			int y = (int) thumbY;
			boolean pressedOnText = true;
			boolean pressedOnBar = false;

			// 0: pressed
			if (aEventType == 0)
			{
				if (pressedOnThumb)
					mPressingState = PRESSING_STATE_THUMB;
				else if (pressedOnText)
					mPressingState = PRESSING_STATE_TEXT;
				else if (pressedOnBar)
					mPressingState = PRESSING_STATE_BAR;
			}

			{
				if (mPressingState == PRESSING_STATE_TEXT)
				{
					if (aEventType == 0)
					{
						mPointerOldY = aY;
					}

					// 2: dragged
					else if (aEventType == 2 && aY >= 0 && mPointerOldY >= 0)
					{
						// Offset moves opposite to the pointer; percentage drops by dy over the
						// overflow, so area 600, height 200 and dy 40 lower it by 0.1.
						int dy = aY - mPointerOldY;
						
						if (dy != 0)
						{
							// Each drag step adds 0.55 per pixel so update carries the scroll on
							// after release.
							mCursorSpeed += 0.55f * dy;
						
							mYOffset -= dy;

							clipYOffset();
						}
						
						float fDY = dy;
						float fScrollArea = mScrollingAreaHeight;
						float fHeight = getHeight();
						
						mScrollingPercentage -= fDY / (fScrollArea - fHeight);
						mScrollingPercentage = Math.max(0.0f, mScrollingPercentage);
						mScrollingPercentage = Math.min(1.0f, mScrollingPercentage);
						
						// The next drag measures from here.
						mPointerOldY = aY;
					}
				}
				else if (mPressingState == PRESSING_STATE_THUMB)
				{
					int boxY = mBoxY;
					int ypos = (aY - boxY) - (smScrollingSprite.getHeight() >> 1);

					float fY = aY;
					float fBoxY = boxY;
					float fThumbHeight = smScrollingSprite.getHeight();
					float fThumbHalfHeight = (smScrollingSprite.getHeight() >> 1);
					float fHeight = getHeight();
					
					mScrollingPercentage = (fY - fBoxY - fThumbHalfHeight) / (fHeight - fThumbHeight);
					mScrollingPercentage = Math.max(0.0f, mScrollingPercentage);
					mScrollingPercentage = Math.min(1.0f, mScrollingPercentage);
					
					mYOffset = mScrollingAreaHeight * ypos / (mHeight - smScrollingSprite.getHeight());
					clipYOffset();
				}
				else if (mPressingState == PRESSING_STATE_BAR)
				{
					int boxY = mBoxY;
					int ypos = (aY - boxY) - (smScrollingSprite.getHeight() >> 1);

					mScrollingPercentage = ((float)aY - getY()) / getHeight();
					mScrollingPercentage = Math.max(0.0f, mScrollingPercentage);
					mScrollingPercentage = Math.min(1.0f, mScrollingPercentage);
					
					mYOffset = mScrollingAreaHeight * ypos / (mHeight - smScrollingSprite.getHeight());
					clipYOffset();
					
					mPressingState = PRESSING_STATE_THUMB;
				}

				// 1: released
				if (aEventType == 1)
				{
					// Release ends the gesture and clears the stored Y so the next drag needs a
					// fresh press.
					mPressingState = PRESSING_STATE_NONE;
					mPointerOldY = -999;
				}

				// The thumb sprite shows its last frame while held and frame 0 otherwise.
				if (mPressingState == PRESSING_STATE_THUMB)
					smScrollingSprite.setAnimationFrame(smScrollingSprite.getFrameCount() - 1);
				else
					smScrollingSprite.setAnimationFrame(0);
			}
		}
	}

	public void setBoxY(int y)
	{
		mBoxY = y;
	}

	/**
	 * Clamps the offset to 0 up to content minus visible height; the min runs last, so content
	 * shorter than the view leaves a negative offset.
	 */
	private void clipYOffset()
	{
		if(mAreaW > 0 && mAreaH > 0)
		{
			mYOffset = Math.max(0, mYOffset);
			mYOffset = Math.min(mScrollingAreaHeight - mAreaH, mYOffset);
		}
		else
		{
			mYOffset = Math.max(0, mYOffset);
			mYOffset = Math.min(mScrollingAreaHeight - mHeight, mYOffset);
		}
	}

	@Override
	public void addComponent(MenusComponent c)
	{
		mComponents.addElement(c);
		c.setParent(this);
		// Recomputed on each add because the summed component height may now exceed mHeight.
		updateNeedsScrolling();
	}

	public void setScrollingOffsetX(int px)
	{
		mScrollingSpriteOffsetX = px;
	}

	public void setScrollingOffsetY(int py)
	{
		mScrollingSpriteOffsetY = py;
	}
	
	public int getScrollingOffsetX()
	{
		return mScrollingSpriteOffsetX;
	}
	
	public int getScrollingOffsetY()
	{
		return mScrollingSpriteOffsetY;
	}
	
	/**
	 * Sums only the component heights, without spacing; scrolling is needed just when the sum is
	 * strictly greater than mHeight.
	 */
	public void updateNeedsScrolling()
	{
		int contentHeight = 0;
		int n = mComponents.size();
		for (int i = 0; i < n; i++)
		{
			MenusComponent component = (MenusComponent) mComponents.elementAt(i);
			contentHeight += component.getHeight();
		}
		
		if (contentHeight > mHeight)
		{
			mNeedScrolling = true;
		}
		else
		{
			mNeedScrolling = false;
		}
	}

	
	public void setAreaOffset(int px, int py)
	{
		// Example: corner 10, px 4, mWidth 200, scroll offset X 20 gives x -6 and width 222; the
		// height grows by two corners and shrinks by 2 py.
		setArea(-mTextBoxCornerWidth + px, -mTextBoxCornerHeight + py, mTextBoxCornerWidth + mWidth + mScrollingSpriteOffsetX - (px << 1), mHeight + (mTextBoxCornerHeight<< 1) - (py << 1));
	}

	public int getCornerWidth()
	{
		return mTextBoxCornerWidth;
	}

	public int getCornerHeight()
	{
		return mTextBoxCornerHeight;
	}
	
	public void setArea(int x, int y, int w, int h)
	{
		// Stored as absolute by adding the current position, so moving the box later leaves this
		// area where it was.
		mAreaX = getX() + x;
		mAreaY = getY() + y;
		mAreaW = w;
		mAreaH = h;
	}
	
	public int getScrollingAreaX()
	{
		return mAreaX;
	}

	public int getScrollingAreaY()
	{
		return mAreaY;
	}
	
	public int getScrollingAreaW()
	{
		return mAreaW;
	}
	
	public int getScrollingAreaH()
	{
		return mAreaH;
	}
}
