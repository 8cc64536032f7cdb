package com.talriro.minigolfcommon.game;

/**
 * This class is responsible to store information and draw a 3 slices button.
 */
public class Sprite3Slices{

	private int mX; //!< Sprite presentation X Position
	private int mY;//!< Sprite presentation Y Position
	private int mWidth;//!< Button width.
	private int mHeight;//!< Button height.
	/**
	 * Filled only by setAs9Slices(true). The first collision box of frame i gives the size of
	 * slice i.
	 */
	CollisionBox[] mCollisionBoxes; //!< Collision boxes of the nine slices, indexed row by row from the top left
	protected SpriteObject mSprite;//!< Button sprite that is used to draw it

	protected int mButtonAlignment;
    private boolean mIs9Slices;
	
	public Sprite3Slices(SpriteObject sprite){ //!< standard constructor. The button starts as a 3 slices button.
		mSprite = sprite;
		// Alignment bits: 8 right, 1 horizontal center, 0x20 bottom, 2 vertical center. 20 sets
		// none of them, so x and y are used unchanged.
		mButtonAlignment = 20; // top | left
		mIs9Slices = false;
	}

	/**
	 * The sprite must be non-null and have 9 frames, and it is left on frame 8. Passing false
	 * keeps any earlier boxes.
	 */
	public void setAs9Slices(final boolean is9Slices){
		mIs9Slices = is9Slices;
		if(mIs9Slices) {
		    mCollisionBoxes = new CollisionBox[9];
		    for (int i=0; i < 9; ++i)
	        {
		        mSprite.setAnimationFrame(i);
		        mCollisionBoxes[i] =  mSprite.getCollisionBox(0);
	        }
		    
		}
	}
	
	public int getX(){
		return mX;
	}

	public int getY(){
		return mY;
	}

	public int getWidth(){
		return  mWidth;
	}

	public int getHeight(){
		return  mHeight;
	}
	
	public void setX(final int x){
		mX =x;
	}
	
	public void setY(final int y){
		mY = y;
	}
	
	public void setWidth(final int width){
		mWidth = width;
	}
	
	public void setHeight(final int height){
		mHeight = height;
	}

	/**
	 * Example: width 100 at x=300 gives 200 when right-aligned and 250 when centered.
	 */
	private int correctXAlignment(int x) { //private function to correct x position by calculating width or width/2
		if ((mButtonAlignment & 8) != 0) // right
			x -= getWidth();
		else if ((mButtonAlignment & 1) != 0) // horizontal center
			x -= getWidth() >> 1;
		return x;
	}

	private int correctYAlignment(int y) { //private function to correct y position by calculating height or height/2
		if ((mButtonAlignment & 0x20) != 0) // bottom
			y -= getHeight();
		else if ((mButtonAlignment & 2) != 0) // vertical center
			y -= getHeight() >> 1;
		return y;
	}
	
  /**
   * Requires setAs9Slices(true) first, because every size comes from mCollisionBoxes.
   */
  private void draw9Slices( GraphicsGL _Graphics ){//draw the button as an 9 slices button
		
	    int drawX = getX();      //!< create local variable to get Button's position on X axes
      int drawY = getY();      //!< create local variable to get Button's position on Y axes
      int horizontalMiddlePieces;
      int verticalMiddlePieces;

      if( mSprite != null ) {
          drawX = correctXAlignment (drawX);//get position on x axes, considering alignment and width
          drawY = correctYAlignment (drawY);//get position on y axes, considering alignment and height 
          // Clipping to the button keeps middle tiles that overshoot from drawing outside it. The
          // clip is reset to the full screen at the end, even when the sprite is null.
          _Graphics.setClip(drawX, drawY, mWidth, mHeight);
          
          //Get width and height of both middles
          int horizontalMiddleWidth = mWidth - mCollisionBoxes[0].getWidth() - mCollisionBoxes[2].getWidth();
          int horizontalMiddlePieceRemainder;
          horizontalMiddlePieces = horizontalMiddleWidth / mCollisionBoxes[1].getWidth();
          
          // Any remainder adds one more tile. Example: width 200 with 20-pixel corners and a
          // 48-pixel piece leaves 160, which is 3 pieces with 16 left, so 4 pieces are drawn.
          if ( (horizontalMiddlePieceRemainder=( horizontalMiddleWidth - ( mCollisionBoxes[1].getWidth()* horizontalMiddlePieces )) ) > 0)
              horizontalMiddlePieces++;
          
          int verticalMiddleHeight = mHeight - mCollisionBoxes[0].getHeight() - mCollisionBoxes[6].getHeight();
          int verticalMiddlePieceRemainder;
          verticalMiddlePieces = verticalMiddleHeight /mCollisionBoxes[3].getHeight() ;
          
          if ( (verticalMiddlePieceRemainder = ( verticalMiddleHeight - ( mCollisionBoxes[3].getHeight()*verticalMiddlePieces) ) ) > 0)
              verticalMiddlePieces++;
          
          int startX;
          int startY;
          for(int j = 0; j < verticalMiddlePieces; j++) //!< draw all the middle part paying  attention removing remainder width
          { 
            startX = drawX + mCollisionBoxes[0].getWidth();
            startY = drawY + mCollisionBoxes[0].getHeight();
            
            for(int i=0; i<horizontalMiddlePieces; ++i)
              { 
                  mSprite.setAnimationFrame(4);
                  mSprite.draw(_Graphics, startX + i * mCollisionBoxes[4].getWidth(), startY + j * mCollisionBoxes[4].getHeight());
              }
          }
          
          for (int j =0; j< horizontalMiddlePieces; j++) {
              mSprite.setAnimationFrame(1);
              mSprite.draw(_Graphics, drawX + mCollisionBoxes[0].getWidth() + j * mCollisionBoxes[1].getWidth(), drawY);
          }
          
          for(int j = 0; j< horizontalMiddlePieces; j++) {
              int startPositionY = mHeight + drawY - mCollisionBoxes[6].getHeight();
              mSprite.setAnimationFrame(7);
              mSprite.draw(_Graphics, drawX + mCollisionBoxes[6].getWidth() + j * mCollisionBoxes[7].getWidth(), startPositionY);
          }
          
          for (int j = 0; j < verticalMiddlePieces; j++) {
              int startPositionX = drawX ;
              mSprite.setAnimationFrame(3);
              mSprite.draw(_Graphics, startPositionX, drawY + mCollisionBoxes[0].getHeight() + j * mCollisionBoxes[3].getHeight());
          }

          for (int j = 0; j < verticalMiddlePieces; j++) {
              int startPositionX = drawX + mWidth;
              mSprite.setAnimationFrame(5);
              mSprite.draw(_Graphics, startPositionX, drawY + mCollisionBoxes[2].getHeight() + j * mCollisionBoxes[5].getHeight());
          }
          
          // Corners are drawn last so they cover middle tiles that run into them.
          mSprite.setAnimationFrame(0);
          mSprite.draw(_Graphics, drawX, drawY);
          mSprite.setAnimationFrame(2);
          mSprite.draw(_Graphics, mWidth + drawX, drawY );
          mSprite.setAnimationFrame(6);
          mSprite.draw(_Graphics, drawX,  mHeight + drawY - mCollisionBoxes[6].getHeight());
          mSprite.setAnimationFrame(8);
          mSprite.draw(_Graphics, mWidth + drawX,  mHeight + drawY - mCollisionBoxes[6].getHeight());
      }
      _Graphics.setClip(0, 0, Toolkit.getScreenWidth(), Toolkit.getScreenHeight());
  }
  
	public void draw( GraphicsGL _Graphics, boolean _hasFocus )
	{
	    if(mIs9Slices) {
	        draw9Slices(_Graphics);
	    }//distinguish between 9 or 3 slices
	    else // if it is a 3 slices button
	    {
	        int drawX = getX();      //!< create local variable to get Button's position on X axes
	        int drawY = getY();      //!< create local variable to get Button's position on Y axes
	        if( mSprite != null ) //if sprite is not null
	        {
	            drawX = correctXAlignment (drawX);//get position on x axes, considering alignment and width
	            drawY = correctYAlignment (drawY);//get position on y axes, considering alignment and height 

	            int w1 = 0;//first width
	            int w2 = 0;//right cap width, taken from the first slice
	            // set 0,0 offset for the drawing
	            mSprite.setAnimationFrame(0);
	            mSprite.draw(_Graphics, drawX, drawY);
	            // The caps must be drawn before the middle, because w1 and w2 come from the
	            // sprite's boxes while it is on frame 0.
	            CollisionBox pCB = mSprite.getCollisionBox(0);
	            if( pCB !=null ) w1 = pCB.getWidth();
	            pCB = mSprite.getCollisionBox(0);
	            if( pCB !=null ) w2 = pCB.getWidth();



	            int startx = drawX + w1;
	            int endx = mWidth + drawX - w2;//set final position to draw the third Sprite

	            mSprite.setAnimationFrame(1);
	            pCB = mSprite.getCollisionBox(0);
	            if( pCB != null)
	            {
	                //get width of the middle sprite
	                final int w = pCB.getWidth();
	                // Tiles start after the left cap until they reach endx, and the last one may
	                // extend past it. Example: width 100, caps 10, tile 16 draws at 10, 26, 42, 58
	                // and 74.
	                while( startx < endx ) //draw all the middle part paying  attention removing remainder width
	                {
	                    mSprite.draw(_Graphics, startx,  drawY);
	                    startx += w;
	                }
	            }

	            mSprite.setAnimationFrame(2);
	            mSprite.draw(_Graphics, mWidth + drawX, drawY);//draw last part of the button
	        }
	    }
	}//end 3Slices Draw() method

	/**
	 * mCollisionBoxes is not refreshed here; call setAs9Slices(true) again for a 9 slices sprite.
	 */
	public void setGraphics(SpriteObject sprite){
		mSprite = sprite;
	}
}//end Sprite3Slices class
