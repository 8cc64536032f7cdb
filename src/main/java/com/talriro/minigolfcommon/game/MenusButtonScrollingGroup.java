/*
 * A menu group that opens and closes through four states, timed with the delta passed to update.
 * enter() starts opening at zero, and update raises mTimer toward mInAnimationTime while fading
 * the overlay alpha up to 0.5. Key and pointer input reach the child components only while the
 * group is fully opened. exit(event) starts closing from mOutAnimationTime, and when the timer
 * hits zero the group turns inactive and update hands back the stored event once. While inactive,
 * nothing is drawn or updated.
 */
package com.talriro.minigolfcommon.game;

public class MenusButtonScrollingGroup extends MenusGroup
{
	protected static final int STATE_OPENING = 0;
	protected static final int STATE_OPENED = 1;
	protected static final int STATE_CLOSING = 2;
	protected static final int STATE_INACTIVE = 3;
	
	protected static final int MAX_BUTTONS = 6;
	
	protected int mState;
	protected int mTimer;
	protected int mInAnimationTime = 250;
	protected int mOutAnimationTime = 250;
	protected int mEventAfterClose =  NO_EVENT;
	
	private MenusScrollingButtonInfo[] mButtonInfo = new MenusScrollingButtonInfo[MAX_BUTTONS];
	protected boolean mUseBackgroundOverlay = false;
	protected float mBackgroundOverlayAlpha = 0.0f;
	
	public void addButton(MenusButton button, int offsetX, int offsetY)
	{
		int i;
		// Steps to the first null slot; addButton fills the array in order and never clears it.
		for (i = 0; mButtonInfo[i] != null; i++);
		
		mButtonInfo[i] = new MenusScrollingButtonInfo(button, offsetX, offsetY);
		
		addComponent((MenusComponent)button);
	}
	
	/**
	 * Matches by identity, so it returns null for components that were added without addButton.
	 */
	private MenusScrollingButtonInfo getScrollingButtonInfo(MenusComponent button)
	{
		for (int i = 0; i < MAX_BUTTONS; i++)
		{
			if (mButtonInfo[i] != null)
			{
				if (button == mButtonInfo[i].mButton)
				{
					return mButtonInfo[i];
				}
			}
		}
		
		return null;
	}
	
	public void reset()
	{
		mTimer = 0;
		mState = STATE_INACTIVE;
		super.reset();
	}
	
	public void keyEventOccurred(int keycode, int keyevent)
	{
		if (mState == STATE_OPENED)
		{
			super.keyEventOccurred(keycode, keyevent);
		}
	}
	
	public void pointerEvent(int x, int y, int event)
	{
		if (mState == STATE_OPENED)
		{
			super.pointerEvent(x, y, event);
		}
	}
	
	public int update(int dt)
	{
		int ret;
		switch (mState)
		{
		case STATE_OPENING:
			// Clamping lands the timer exactly on mInAnimationTime, which the equality check
			// needs: timer 200 plus dt 100 gives 250, alpha 0.5, and the state becomes opened.
			mTimer = Math.min(mTimer + dt, mInAnimationTime);
			mBackgroundOverlayAlpha = (float)mTimer/(float)mInAnimationTime * 0.5f;
			
			if (mTimer == mInAnimationTime)
			{
				mState = STATE_OPENED;
			}
			break;
		case STATE_OPENED:
			mBackgroundOverlayAlpha = 0.5f;
			break;
		case STATE_CLOSING:
			mTimer = Math.max(mTimer - dt, 0);
			// Since exit sets the timer to mOutAnimationTime, the alpha fades from 0.5 down to 0.
			mBackgroundOverlayAlpha = (float)mTimer/(float)mOutAnimationTime * 0.5f;
			
			if (mTimer == 0)
			{
				mState = STATE_INACTIVE;
				// Returns the pending event only once, and skips updating the children on that
				// frame.
				ret = mEventAfterClose;
				mEventAfterClose = NO_EVENT;
				return ret;
			}
			break;
		case STATE_INACTIVE:
			return NO_EVENT;
		}
		
		for (int i = 0; i < mComponents.size(); i++)
		{
			MenusComponent c = (MenusComponent)mComponents.elementAt(i);
			
			MenusScrollingButtonInfo buttonInfo = getScrollingButtonInfo(c);
			if (buttonInfo != null)
			{
				// Buttons keep their position during the animation
			}
		}
		
		ret = super.update(dt);
		
		return ret;
	}
	
	public void setUseBackgroundOverlay(boolean useBackgroundOverlay)
	{
		mUseBackgroundOverlay = useBackgroundOverlay;
	}
	
	public void draw(GraphicsGL g, boolean isActive)
	{
		if (mState != STATE_INACTIVE)
		{
			if (mUseBackgroundOverlay)
			{
				/** draw rectangle to signify that background options are not able to be clicked on */
				g.fillRect(0, 0, Toolkit.getScreenWidth(), Toolkit.getScreenHeight(), 
						0, 0, 0, mBackgroundOverlayAlpha);
				
				super.draw(g, isActive);
			}
			else
			{
				super.draw(g, isActive);
			}
		}
	}
	
	public void enter()
	{
		mTimer = 0;
		mState = STATE_OPENING;
		// A tick of 1 gives the first frame an alpha of 1/250 * 0.5 = 0.002 and updates the
		// children.
		update(1);
	}
	
	public void exit(int event)
	{
		mTimer = mOutAnimationTime;
		mState = STATE_CLOSING;
		mEventAfterClose = event;
	}
}
