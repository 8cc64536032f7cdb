package com.talriro.minigolfcommon.game;

import java.util.Vector;

public class MenusGroup extends MenusComponent
{
	/**
	 * Static, so shared by all groups. Each MenusGroup constructor replaces them with new empty
	 * vectors, dropping earlier recorded positions.
	 */
	static Vector<Integer> compPositionX;
	static Vector<Integer> compPositionY;

	static boolean keyPressed = false;

	/** Some component can be marked as modal (like a dialog). When component is modal, only this
	    items receive events, so BACK buttons in system do not work until it is disabled*/
	protected MenusComponent mModalItem;

	protected Vector mComponents = new Vector(5);
	public MenusGroup() 
	{
		compPositionX = new Vector<Integer>(5);
		compPositionY = new Vector<Integer>(5);
	}

	public void addComponent(MenusComponent c)
	{
		mComponents.addElement(c);
		c.setParent(this);
	}

	public void reset()
	{
		for (int i = 0; i < mComponents.size(); i++) 
		{
			MenusComponent c = (MenusComponent)mComponents.elementAt(i);
			c.reset();
		}
	}

	public void draw(GraphicsGL g, boolean isActive)
	{
		int i;
		for (i=0;i<mComponents.size();i++)
		{
			MenusComponent c = (MenusComponent)mComponents.elementAt(i);
			// Draws only the componets that are not modal

			if (mModalItem != c)
			{
				// While a modal item is set, the others are drawn inactive, and the modal one is
				// drawn in the second pass so it ends on top.
				c.draw(g, isActive && (mModalItem == null || mModalItem == c));
			}
		}

		if (mModalItem != null) 
		{
			for (i=0;i<mComponents.size();i++)
			{
				MenusComponent c = (MenusComponent)mComponents.elementAt(i);
				// Draws only the components that are modal

				if (mModalItem == c)
				{
					c.draw(g, isActive && (mModalItem == null || mModalItem == c));
				}
			}
		}
	}

	public int update(int deltaTime)
	{
		int ret;
		int finalRet = NO_EVENT;

		// Every child is updated. When several report events, the last one in order wins.
		for (int i=0;i<mComponents.size();i++)
		{
			MenusComponent c = (MenusComponent)mComponents.elementAt(i);
			// Update of all components must be called because time
			// must be updated even if the object is not modal
			ret = c.update(deltaTime);
			if (ret != NO_EVENT)
			{
				finalRet = ret;
			}			
		}

		return finalRet;
	}

	public void pointerEvent(int x, int y, int event)
	{
		for (int i=0;i<mComponents.size();i++)
		{
			MenusComponent c = (MenusComponent)mComponents.elementAt(i);
			// Only send the events if none of the components is modal or if the current one
			// is the modal component

			if (mModalItem == null || mModalItem == c)
			{
				c.pointerEvent(x, y, event);
			}
		}
	}

	public void keyEventOccurred(int keycode, int keyevent)
	{
		for (int i=0;i<mComponents.size();i++)
		{
			MenusComponent c = (MenusComponent)mComponents.elementAt(i);
			// Only send the events if none of the components is modal or if the current one
			// is the modal component
			if (mModalItem == null || mModalItem == c)
			{
				// Positions are recorded on event type 0, so the buttons' handling on type 1 finds
				// them present. Entries follow component order with absolute coordinates, one per
				// component. While mapCardBig is set, adding also happens when the counts are
				// equal.
				if (keyevent == 0) {
					if (MapChallengeCardBig.mapCardBig && mComponents.size() >= compPositionX.size()) {
						compPositionX.addElement(c.getX());
						compPositionY.addElement(c.getY());		        	 			        		
					}else if (mComponents.size() > compPositionX.size()) {
						compPositionX.addElement(c.getX());
						compPositionY.addElement(c.getY());		
					}
				}
				c.keyEventOccurred(keycode, keyevent);
			}					
		}         
	}


	/** Sets the modal item */
	public void setModalItem(MenusComponent item)
	{
		mModalItem = item;
	}
}
