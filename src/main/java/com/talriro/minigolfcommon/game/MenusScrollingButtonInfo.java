/*
 * Holds a button together with the x and y offsets it was added with in a scrolling group.
 */
package com.talriro.minigolfcommon.game;

public class MenusScrollingButtonInfo
{
	protected MenusButton mButton;
	protected int mOffsetX;
	protected int mOffsetY;
	
	protected MenusScrollingButtonInfo(MenusButton menuButton, int offsetX, int offsetY)
	{
		mButton = menuButton;
		mOffsetX = offsetX;
		mOffsetY = offsetY;
	}
}
