package com.talriro.minigolfcommon.game;

import java.util.Vector;

/**
 * 
 * Abstract class for components of a larger component.
 *
 */
public abstract class MenusComponent
{
	/** Event to return when nothing occurs */
	public static final int NO_EVENT = -1;

	/** Position of this component (including margin) */
	protected int mX, mY;
	
	/** Window dimensions (including margin) */
	protected int mWidth, mHeight;
	
	/** Parent component that could contain this component */
	protected MenusComponent mParent;
	
	Vector componentArrayX;
	
	/** Keeps the number of components of the array */
	int componentSize;

	/**
	 * Every component's reset clears the shared static position vectors and mapCardBig, including
	 * each child reset from MenusGroup.reset. Removing from the end keeps unvisited indices from
	 * shifting.
	 */
	public void reset()
	{
		// Reset the menu componet.
		
		try {
			Thread.sleep(100);
		} catch (Exception ex) { }

		MapChallengeCardBig.mapCardBig = false;
		for (int i = MenusGroup.compPositionX.size() - 1; i >= 0; i--) {
			if (MenusGroup.compPositionX.size() > 0) {
				MenusGroup.compPositionX.removeElementAt(i);
				MenusGroup.compPositionY.removeElementAt(i);
			}
		}			
	}

	public void draw(GraphicsGL g, boolean isActive)
	{
	}

	public int update(int deltaTime)
	{
		return NO_EVENT;
	}

	public void pointerEvent(int x, int y, int event)
	{	
	}

	
	public void keyEventOccurred(int code, int keyevent)
	{
	}

	/** Set X position. For use with components, we are using top left anchor. */
	public void setX(int x)
	{
		mX = x;
	}
	
	/** Retrieves the x position WITH the parent */
	public int getX()
	{
		// Positions are relative to the parent and summed up the chain. Example: parent at 40,
		// child mX 10 gives 50.
		return mParent == null ? mX : mX + mParent.getX();
	}
	
	/** Set y position. For use with components, we are using top left anchor. */
	public void setY(int y)
	{
		mY = y;
	}
	
	/** Retrieves the true y value of the position */
	public int getY()
	{
		return mParent == null ? mY : mY + mParent.getY();
	}
	
	/** Set the parent component that contains this component */
	public void setParent(MenusComponent parent)
	{
		mParent = parent;
	}
	
	/** Retrieves the parent of the component */
	public MenusComponent getParent()
	{
		return mParent;
	}
	
	// Helps to keep the number of components of the array
	public void setComponentSize(int size)
	{
		componentSize = size;
	}
	
	public int getComponentSize()
	{
		return componentSize;
	}
	
	public void setArrayPosX(Vector componentX)
	{
	}
	
	/** Accesses width. Width includes the margin. */
	public void setWidth(int width)
	{
		mWidth = width;
	}
	
	/** Retrieves the width, including the component */
	public int getWidth()
	{
		return mWidth;
	}
	
	/** Accesses height. Height includes the margin. */
	public void setHeight(int height)
	{
		mHeight = height;
	}
	
	/** Retrieves the height, including the component */
	public int getHeight()
	{
		return mHeight;
	}
	
	/** Return if this component is visible or not */
	public boolean isVisible()
	{
		return mVisible;
	}
	/** Sets the visible status of the component */
	public void setVisible(boolean visible)
	{
		mVisible = visible;
	}
	
	/** Retrieves if the component is active or not */
	public boolean isActive()
	{
		return mActive;
	}
	/** Sets the active status of the component */
	public void setActive(boolean active)
	{
		mActive = active;
	}	
	
	/** Determines if the component is invisible or visible */
	private boolean mVisible = false;
	/** Determines if the component is active or not */
	private boolean mActive = false;
}
