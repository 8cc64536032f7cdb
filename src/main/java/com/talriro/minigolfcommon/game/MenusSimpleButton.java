/*
 * A sprite button that records its event when the pointer is released inside its hit area; update
 * hands that event out once, then clears it to -1. Key codes 21 and 22 move a selection index kept
 * within 0 to 1, and 23 simulates a release at the X stored for that index in
 * CharacterSelectionScreen.posArray. draw shows frame 1 when pressed or when the button's X
 * matches the selected position.
 */
package com.talriro.minigolfcommon.game;

public class MenusSimpleButton extends MenusComponent
{
	/**
	 * -1 means no pending event.
	 */
	protected int mReturnEvent = -1; 
	protected int mEvent;
	protected SpriteObject mSprite;
	protected int mCollisionBoxX;
	protected int mCollisionBoxY;
	
	public MenusSimpleButton(SpriteObject sprite)
	{
		mSprite = sprite;
		// Hit offset and size start from the sprite's first collision box; setHitArea can replace
		// them.
		CollisionBox box = mSprite.getCollisionBox(0);
		
		mCollisionBoxX = box.getX();
		mCollisionBoxY = box.getY();
		mWidth = box.getWidth();
		mHeight = box.getHeight();
	}

	@Override
	public void draw(GraphicsGL g, boolean aCurrent)
	{
		boolean isPressed = iWrapper.isPointerPressedIn(getX() + mCollisionBoxX, getY() + mCollisionBoxY, mWidth, mHeight);
		if(CharacterSelectionScreen.posArray[selectedIndex]!=getX() && !isPressed)
		{
			mSprite.setAnimationFrame(0);
		}
		else
			mSprite.setAnimationFrame(1);
		
		mSprite.draw(g, getX(), getY());
	}

	@Override
	public int update(int aDT)
	{
		int index = mReturnEvent;
		mReturnEvent = -1;
		return index;
	}

	@Override
	public void pointerEvent(int aX, int aY, int aEventType)
	{
		// 1: pointer released
		if (aEventType == 1)
		{
			if (isInCollisionArea(aX, aY))
			{
				mReturnEvent = mEvent;
			}
		}
	}
	
	private int selectedIndex;
	@Override
	public void keyEventOccurred(int aKeyCode, int aEventType) 
		{
		 // 21, 22, 23: left, right, fire
		 if(aKeyCode == 21)
		 {
			 selectedIndex--;
				if (selectedIndex < 0)
				selectedIndex = 0;
		 }
		 else if(aKeyCode == 22)
		 {
			 selectedIndex++;
			 if(selectedIndex > 1)
				 selectedIndex = 1;
		 }
		
		 else if(aKeyCode == 23)
		 	{
			 int aX =  CharacterSelectionScreen.posArray[selectedIndex];
			 // The synthetic release hits this button only if the selected X falls inside its own
			 // hit area.
			 pointerEvent(aX + mCollisionBoxX, getY() + mCollisionBoxY, 1);
		 	}
	}
	
	public void setEvent(int aEvent)
	{
		mEvent = aEvent;
	}

	public void setHitArea(int x, int y, int w, int h)
	{
		mCollisionBoxX = x;
		mCollisionBoxY = y;
		mWidth = w;
		mHeight = h;
	}
	
	public int getHitAreaX()
	{
		return mCollisionBoxX;
	}

	public int getHitAreaY()
	{
		return mCollisionBoxY;
	}

	public boolean isInCollisionArea(int aX, int aY)
	{
		int box_x = getX() + mCollisionBoxX;
		int box_y = getY() + mCollisionBoxY;
		
		// Edges are inclusive: width 50 at box_x 10 accepts X from 10 to 60.
		if (aX >= box_x && aX <= (getWidth() + box_x) && aY >= box_y && aY <= (getHeight() + box_y))
		{
			return true;
		}
		
		return false;
	}
}
