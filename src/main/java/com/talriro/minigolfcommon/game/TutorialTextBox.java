/*
 * Builds a text box whose height grows to fit its text. The constructor measures frames 0, 1 and 2
 * of one sprite to get the box width and the top, middle and bottom heights, and gives the text
 * field that width. It then adds whole middle slices until the box is at least as tall as the
 * text. drawBackground uses the stored heights and slice count to stack the top frame, the middle
 * frames and a closing frame picked by the box type. Measuring and drawing both switch the
 * sprite's current frame, so it is left on frame 2 or 3 afterwards.
 */
package com.talriro.minigolfcommon.game;

public class TutorialTextBox extends MenusTextbox {
   
    //****************************************************************   
    //******************* Data Members *******************************
    //****************************************************************   
       
    SpriteObject       mSprite;
    MenusTextField     mText;
    private int        mType;
    private int        mTopHeight;
    private int        mMidHeight;
    private int        mBottomHeight;
    /**
     * Zero when top plus bottom already cover the text; otherwise the rounded-up count of middle
     * slices that were added.
     */
    private int        mNumberOfMiddleParts;
    
    //****************************************************************   
    //******************* Constant Data Members **********************
    //****************************************************************   
    
    public final static int TUTORIAL_BOX_ONE_POINTER        = 0;
    public final static int TUTORIAL_BOX_TWO_POINTERS   = 1;
    
    //****************************************************************   
    //******************* Constructors *******************************
    //****************************************************************   
     
    public TutorialTextBox(int tutorialType, String tutorialText){
        super();
        constructTutorialTextBox(tutorialType, tutorialText);
    }
    
    /**
     * Builds the text field and sizes the box from the top, middle and bottom sprite frames.
     */
    private void constructTutorialTextBox(int tutorialType,String tutorialText) {
        mType = tutorialType; 
        mNumberOfMiddleParts = 0;
    	        
        mSprite = (SpriteObject) ResourceManager.getAnimation(67);
        
        mSprite.setAnimationFrame(0);
        // The whole box takes its width from frame 0 alone.
        int boxWidth = mSprite.getCollisionBox(0).getWidth();
        int topHeight = mSprite.getCollisionBox(0).getHeight();
        
        mSprite.setAnimationFrame(1);
        int midHeight = mSprite.getCollisionBox(0).getHeight();
        
        mSprite.setAnimationFrame(2);
        int bottomHeight = mSprite.getCollisionBox(0).getHeight();
        
        mText = new MenusTextField();
        mText.setText(tutorialText);
        mText.setFont(DCMinigolf3D.smLightTextFont);
        mText.setAlignment(17);
        
        setWidth(boxWidth);
        mText.setWidth(boxWidth);
        
        int textHeight = mText.getHeight();    
        int boxHeight = topHeight + bottomHeight;
        
        if(textHeight > boxHeight){
       	 // This rounds up, so the box always covers the text. For
       	 // example, text 70, top plus bottom 40 and middle 12 give 3 parts and a box of 76. A
       	 // middle height of zero throws here.
       	 mNumberOfMiddleParts = (textHeight - boxHeight + midHeight - 1)/midHeight;
       	 boxHeight += mNumberOfMiddleParts*midHeight;
        }
        // This centres the text. The box is never shorter than the text, so the offset is not
        // negative, e.g. (76-70)/2 = 3.
        mText.setY((boxHeight-textHeight)/2);
        // With no slices the height is just top plus bottom. For example, text 30 with top plus
        // bottom 40 keeps a box of 40 and a text offset of 5.
        setHeight(boxHeight);
        
        mTopHeight = topHeight;
        mMidHeight = midHeight;
        mBottomHeight = bottomHeight;
        
        addComponent(mText);
    }
    
    //****************************************************************
    //******************* Drawing Functions **************************
    //****************************************************************

    @Override
    protected void drawBackground(GraphicsGL g) {        
        int y;
        int i = 0;
        y = getY();
        
        mSprite.setAnimationFrame(0);
        g.setNextDrawAsAnchor(0);
        mSprite.draw(g,getX(), y);
        y += mTopHeight;
        
        mSprite.setAnimationFrame(1);
        // Each slice is aligned to the previous piece's anchor and then becomes the anchor for the
        // next, while y advances by the stored middle height. With zero slices the closing frame
        // follows the top directly.
        for(i = 0 ; i < mNumberOfMiddleParts ; i++){  
        	g.setDrawAlignedToAnchor(0, 8);
        	mSprite.draw(g,getX(), y);
        	y += mMidHeight;
        	g.setNextDrawAsAnchor(0);
        }        
      
        // Any type other than TWO_POINTERS, including an unknown value, falls back to frame 2.
        int nextFrame = 2;
        if(mType == TUTORIAL_BOX_TWO_POINTERS)
            nextFrame = 3;
         
        mSprite.setAnimationFrame(nextFrame);
        g.setDrawAlignedToAnchor(0, 8);
        mSprite.draw(g,getX(), y);
        
    }
}
