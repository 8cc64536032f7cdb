package com.talriro.minigolfcommon.game;

/**
 * 
 * Notification textbox used for showing a text message in the center of the screen.
 *
 */
public class MenusNotificationTextbox extends MenusTextbox
{
	protected void drawBackground(GraphicsGL graphics)
	{
		
		super.drawBackground(graphics);
		
		// Draw the decoration animation at the top centre of the box
		MapChallengeCardBig.mapCardBig = true;
		ResourceManager.getAnimation(78).draw(graphics, getX() + (getWidth() >> 1), getY());
		
	}
	
}
