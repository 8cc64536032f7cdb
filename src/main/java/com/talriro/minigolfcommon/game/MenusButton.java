package com.talriro.minigolfcommon.game;

import javax.microedition.lcdui.Graphics;

/**
 * Button drawn from a three-part sprite (left cap, stretched centre, right cap) with optional text
 * on top. A pointer release inside its area queues its event for the next update. Keyboard
 * navigation moves a highlight over the positions recorded in MenusGroup.compPositionX/Y.
 */
public class MenusButton extends MenusComponent
{
	/**
	 * Lowest index up/left may reach. It is recomputed on every key press from the first recorded
	 * x position and MapChallengeCardBig.mapCardBig.
	 */
	int starIndex = 0;
	/**
	 * Highlight y and x passed to isSelectedIndex. These start values hold until the first arrow
	 * key moves the selection.
	 */
	int highlighterIndex = 110;
	int highlighterIndexPosX = 242;
	/**
	 * Index into MenusGroup.compPositionX/Y, kept within starIndex and size-1 by the arrow keys.
	 */
	int ButtonselectedIndex = 0;
	int counter;
	
	/** Font used to draw the button text */
	private ImageFont mFont = DCMinigolf3D.smButtonsFont;
	
	/** Event that will be returned on the next update call */
	private int mReturnEvent = NO_EVENT;
	
	/** The event that will be returned */
	protected int mEvent;
	
	/** Border use on text position */
	protected int mTextXBorder, mTextYBorder;
	
	/** SpriteObject that contains the button graphics */
	protected SpriteObject mSprite;
	
	/** Text that will be drawing on the button */
	protected String mText;
	
	/** Button alignment */
	protected int mButtonAlignment;
	
	/** Text alignment */
	protected int mTextAlignment;
	
	/** Sound that will be activated when the menu button event occurs. RID_INVALID for no sound */
	private int mActivateSound;
	
	public MenusButton() 
	{
		mButtonAlignment = Graphics.TOP | Graphics.LEFT;
		mTextAlignment = Graphics.TOP | Graphics.LEFT;
		mActivateSound = ResourceIDs.RID_SND_MENUBUTTON; 
	}

	/** Takes x from paremeter and modify this value taking into account the alignment of the button. */
	private int correctXAlignment(int x)
	{
		// RIGHT shifts left by the full width and HCENTER by half. LEFT or no horizontal flag
		// leaves x as is. Example: x 100, width 60, HCENTER gives 70.
		if ((mButtonAlignment & Graphics.RIGHT) != 0)
		{
			x-= getWidth();
		}
		else if ((mButtonAlignment & Graphics.HCENTER) != 0)
		{
			x-= getWidth()>> 1;
		}
	
		return x;
	}
	
	/** Takes y from parameter and modify this value taking into account the alignment of the button. */
	private int correctYAlignment(int y)
	{
		// BOTTOM shifts up by the full height and VCENTER by half. Example: y 50, height 40,
		// VCENTER gives 30.
		if ((mButtonAlignment & Graphics.BOTTOM) != 0)
		{
			y-= getHeight();
		}
		else if ((mButtonAlignment & Graphics.VCENTER) != 0)
		{
			y-= getHeight()>> 1;
		}
	
		return y;
	}
	
	public void draw(GraphicsGL g, boolean isActive)
	{
		// Paired with the reset at the end of draw; both calls must stay around every drawing
		// step.
		g.setIgnoreAspectRatio(true);
		
		// Take position from the MenuComponent and take care of the alignment
		int realX = getX();
		int realY = getY();
		
		// Get the scale factors
		float scaleFactor = GLRenderer.getDeviceScaleFactor();
		float textScaleFactor = GLRenderer.getTextScaleFactor();
		
		// Check if we need to draw the sprites
		if (mSprite != null)
		{
			// Alignment is corrected only when a sprite exists; the text below uses whatever
			// realX/realY hold here.
			realX = correctXAlignment(realX);
			realY = correctYAlignment(realY);
			
			// Calculate the scaled coords, centered
			float centreX = ((float) realX) + ((float) mWidth) / 2f;
			float scaledWidth = ((float) mWidth) * scaleFactor;
			float scaledHeight = ((float) mHeight) * scaleFactor;
			float scaledX = centreX - scaledWidth / 2.0f;
				
			// Check if this Button is pressed currently
			boolean isPressed = iWrapper.isPointerPressedIn((int) scaledX, realY, (int) scaledWidth, (int) scaledHeight);
			// Check if this Button is highligted
			boolean isSelected = iWrapper.isSelectedIndex(highlighterIndexPosX, highlighterIndex, (int) scaledX, (int) scaledWidth, realY, (int) scaledHeight);
			// Frames i, i+1 and i+2 are left cap, centre and right cap. The sprite needs frames
			// 0-2 for normal and 3-5 for highlighted, used only when isActive.
			int i;
		
			// Get the current animation frame to use for the button sides
			if (isActive && (isSelected || isPressed))
			{
				i = 3;
			}
			else 
			{
				i = 0;
			}
			
			float rightWidth = 0;
			float leftWidth = 0;
			
			// 1. Draw left side of button at start of button
			mSprite.setAnimationFrame(i + 0);
			g.setNextDrawAsAnchor(0);
			mSprite.drawScaled(g, (int) scaledX, realY, 1.0f, scaleFactor);
			// Collision box 0 of a cap frame gives its width. Without a box the cap counts as zero
			// width.
			CollisionBox box = mSprite.getCollisionBox(0);
			if (box != null)
				leftWidth = box.getWidth();
			
			// 2. Check collision box right
			mSprite.setAnimationFrame(i + 2);
			box = mSprite.getCollisionBox(0);
			if (box != null)
				rightWidth = box.getWidth();
			
			// Calculate where the center part goes
			float startx = scaledX + leftWidth;
			float endx = scaledX + scaledWidth - rightWidth;
			
			// 3. Draw the center part stretched between both sides
			mSprite.setAnimationFrame(i + 1);
			box = mSprite.getCollisionBox(0);

			// Example: scaledX 50, scaledWidth 300, caps 20 each gives startx 70, endx 330,
			// lengthX 260. With a centre box 10 wide, scaleX is 26. Frame i+1 must define
			// collision box 0 with nonzero width.
			float lengthX = endx - startx;

			float scaleX = (float) lengthX / (float) box.getWidth();
			g.setNextDrawAsAnchor(0);
			g.setDrawAlignedToAnchor(0, 1);
			mSprite.drawScaled(g, (int) startx, realY, scaleX, scaleFactor);
			
			// 4. Draw right side of button at end of button
			mSprite.setAnimationFrame(i + 2);
			box = mSprite.getCollisionBox(0);
			if (box != null)
				rightWidth = box.getWidth();
			g.setDrawAlignedToAnchor(0, 1);
			// Placed from the right edge of the scaled button, not from endx.
			mSprite.drawScaled(g, (int) (scaledX + scaledWidth), realY, 1.0f, scaleFactor);
		}
		
		if (mText != null)
		{
			// Take care of text alignment
			int xpos = realX;
			// Example with width 200, border 10: RIGHT gives realX+190, HCENTER gives realX+110,
			// otherwise realX+10.
			if ((mTextAlignment & Graphics.RIGHT) != 0)
			{
				xpos += getWidth() - mTextXBorder;
			}
			else if ((mTextAlignment & Graphics.HCENTER) != 0)
			{
				xpos += (getWidth()>> 1) + mTextXBorder;
			}
			else
			{
				xpos += mTextXBorder;
			}
			
			int ypos = realY;
			if ((mTextAlignment & Graphics.TOP) != 0)
			{
				// Top-aligned text moves 8 pixels lower when text is scaled below 1. Other
				// vertical flags except BOTTOM leave ypos at realY.
				ypos += (textScaleFactor < 1.0f ? 8 : 0) + mTextYBorder;
			}
			else if ((mTextAlignment& Graphics.BOTTOM) != 0)
			{
				ypos += getHeight() - mTextYBorder;
			}
		
			mFont.drawStringScaled(g, mText, xpos, ypos, mTextAlignment, textScaleFactor, textScaleFactor, true);
		}
		
		g.setIgnoreAspectRatio(false);
	}

	public int update(int deltaTime)
	{
		// One-shot: a release yields its event on exactly one update call, then NO_EVENT.
		int ret = mReturnEvent;
		mReturnEvent = NO_EVENT;
		
		return ret;
	}

	public void pointerEvent(int x, int y, int event)
	{
		// Reset Some attributes before the pointer or keyboard event occurs
		GameEngine.stopPowerMeter = false;
		GameEngine.powerValue = 214;
		
		// Event 1 is the release of the pointer
		if (event == 1)
		{
			if (isInCollisionArea(x, y))
			{
				mReturnEvent = mEvent;
				if (mReturnEvent != NO_EVENT)
				{
					if( mActivateSound != ResourceIDs.RID_INVALID)
					{
						SoundManager.getInstance().playSound(mActivateSound);
					}
				}
			}
		}
	}
	
	public void keyEventOccurred(int aKeyCode, int aEventType) {
		
		// The size check keeps elementAt(0) off an empty vector.
		if (aEventType == 1 && MenusGroup.compPositionX.size() > 0) {
			if (MenusGroup.compPositionX.elementAt(0).toString().equals("103")) {
				starIndex = 1;
			}else if (MenusGroup.compPositionX.elementAt(0).toString().equals("0") && !MapChallengeCardBig.mapCardBig) {
				starIndex = 2;
			}else {
				starIndex = 0;
			}
		}
		
		if (aEventType == 1 && MenusGroup.compPositionX.size() > 0) {
			// Up/down act only while mapCardBig is false, left/right only while it is true.
			// compPositionY must hold an entry for every index used in compPositionX.
			switch (aKeyCode) {
			case 19: { // up
				if (MapChallengeCardBig.mapCardBig == false) {
					ButtonselectedIndex--;		
					
					// Reseting the index if it goes below the star categories
					if (ButtonselectedIndex <= starIndex)					
						ButtonselectedIndex = starIndex;	     
					
					// Stored Integers are converted through toString and new Integer, then unboxed
					// into the int fields.
					highlighterIndex = new Integer(MenusGroup.compPositionY.elementAt(ButtonselectedIndex).toString());
					highlighterIndexPosX = new Integer(MenusGroup.compPositionX.elementAt(ButtonselectedIndex).toString());
				}
			}
			break;
			
			case 20: { // down
				if (MapChallengeCardBig.mapCardBig == false) {
					ButtonselectedIndex++;
					
					if (ButtonselectedIndex >= MenusGroup.compPositionX.size())
						ButtonselectedIndex = MenusGroup.compPositionX.size()-1;
					highlighterIndex = new Integer(MenusGroup.compPositionY.elementAt(ButtonselectedIndex).toString());
					highlighterIndexPosX = new Integer(MenusGroup.compPositionX.elementAt(ButtonselectedIndex).toString());
				}
			}
			break;
			
			case 21: { // left
				if( MapChallengeCardBig.mapCardBig ){
					ButtonselectedIndex--;
					
					if (ButtonselectedIndex <= starIndex)					
						ButtonselectedIndex = starIndex;
					
					highlighterIndex = new Integer(MenusGroup.compPositionY.elementAt(ButtonselectedIndex).toString());
					highlighterIndexPosX = new Integer(MenusGroup.compPositionX.elementAt(ButtonselectedIndex).toString());
				}
			}
			break;
			
			case 22: { // right
				if( MapChallengeCardBig.mapCardBig ){
					ButtonselectedIndex++;        				
					
					if (ButtonselectedIndex >= MenusGroup.compPositionX.size())
						ButtonselectedIndex = MenusGroup.compPositionX.size()-1;
					highlighterIndex = new Integer(MenusGroup.compPositionY.elementAt(ButtonselectedIndex).toString());
					highlighterIndexPosX = new Integer(MenusGroup.compPositionX.elementAt(ButtonselectedIndex).toString());
				}
			}		           
			break;
			
			case 23: { // fire, acts as a pointer release on the selected component
				// mapCardBig is cleared first. The release then lands on the recorded top-left of
				// the selected component, and every button getting this key tests that point
				// against its own area. With TOP|LEFT alignment, the point lies inside the
				// selected button.
				MapChallengeCardBig.mapCardBig = false;
				pointerEvent(new Integer(MenusGroup.compPositionX.elementAt(ButtonselectedIndex).toString()),new Integer(MenusGroup.compPositionY.elementAt(ButtonselectedIndex).toString()), 1);				
			}
			break;
			
			default: break;
			}
		}			
	}

	/** Set the event that will be retrieved when the button is released inside the collision area */
	public void setEvent(int event)
	{
		// NO_EVENT here makes a release produce neither an event nor a sound.
		mEvent = event;
	}
	
	/** Returns if point coordinates (x and y) are inside the global collision area */
	public boolean isInCollisionArea(int x, int y)
	{
		// Take what the user thinks its the next draw as anchor and convert it to top left
		int realX = getX();
		int realY = getY();
		
		realX = correctXAlignment(realX);
		realY = correctYAlignment(realY);
		
		// Edges are inclusive, so x equal to realX+width still hits.
		return (x >= realX && x <= realX+getWidth() && y >= realY && y <=realY + getHeight());
	}
	
	/** Sets the graphics to use in the component */
	public void setGraphics(SpriteObject sprite)
	{
		mSprite = sprite;	
	}
	
	/** Sets text to draw in the button */
	public void setText(String text)
	{
		mText = text;
	}
	
	/** Sets the button alignment */
	public void setButtonAlignment(int buttonAlignment)
	{
		mButtonAlignment = buttonAlignment;
	}
	
	/** Retrieves button alignment */
	public int getButtonAlignment()
	{
		return mButtonAlignment;
	}
	
	/** Sets the text alignment */
	public void setTextAlignment(int textAlignment)
	{
		mTextAlignment = textAlignment;
	}
	
	/** Retrieves the text alignment */
	public int getTextAlignment()
	{
		return mTextAlignment;
	}
	
	/** Sets the border to use on text position */
	public void setTextXBorder(int border)
	{
		mTextXBorder = border;
	}
	
	/** Retrieves the border use on text position */
	public int getTextXBorder()
	{
		return mTextXBorder;
	}
	
	/** Sets the border to use on text position */
	public void setTextYBorder(int border)
	{
		mTextYBorder = border;
	}
	
	/** Retrieves the sound to activate */
	public int getActivateSound()
	{
		return mActivateSound;
	}
	
	/** Sets the sound to activate */
	public void setActivateSound(int rid)
	{
		mActivateSound = rid;
	}
	
	/** Retrieves the border use on text position */
	public int getTextYBorder()
	{
		return mTextYBorder;
	}
	
	/** Sets the font to use on this component */
	public void setFont(ImageFont font)
	{
		mFont = font;
	}
	
	/** Retrieves the font used in this component */
	public ImageFont getFont()
	{
		return mFont;
	}
}
