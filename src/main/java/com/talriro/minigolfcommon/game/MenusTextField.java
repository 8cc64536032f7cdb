package com.talriro.minigolfcommon.game;

public class MenusTextField extends MenusComponent
{
  protected ImageFont mFont;
  protected String mText;
  protected int mIndentation;
  protected int mIndentLines;
  protected int mLineSpacing;
  protected int mAlignment;

  protected static final char[] PREFERRED_WORD_SPLIT_CHARACTERS = {'.', '/'};

  // Height of the text as measured by the last layout pass
  protected int mCalculatedHeight;

  public MenusTextField()
  {
	  // The buffer is static, so each new instance replaces the buffer that all instances share.
	  smCharBuffer = new CharArrayString(200);
  }
  public MenusTextField(int defaultBuffer)
  {
	  smCharBuffer = new CharArrayString(defaultBuffer);
  }
  public void setText(String aText)
    {
    mText = aText;
    }

  public String getText()
    {
    return mText;
    }

  public void setFont(ImageFont aFont)
    {
    mFont = aFont;
    }

  public ImageFont getFont()
    {
    return mFont;
    }
  
  public void setAlignment(int aAlignment)
    {
    mAlignment = aAlignment;
    }

  public int getAlignment()
    {
    return mAlignment;
    }
  
  public void setLineSpacing(int aLineSpacing)
    {
    mLineSpacing = aLineSpacing;
    }

  public int getLineSpacing()
    {
    return mLineSpacing;
    }

  @Override
  public void draw(GraphicsGL g, boolean aCurrent)
    {
	  draw(g, aCurrent, true, true);
    }

	
  public void draw(GraphicsGL g, boolean aCurrent, boolean aUseBatch)
  {
	  draw(g, aCurrent, true, aUseBatch);
  }
  
  public void draw(GraphicsGL g, boolean aCurrent, boolean bdraw, boolean aUseBatch)
  {
	  float scale = GLRenderer.getDeviceScaleFactor();
	  
	  // Culling
	  if (bdraw && (getY() > Toolkit.getScreenHeight() + 40 || (getY() + mCalculatedHeight) < -40))
	  {
		  return;
	  }
	  
	  mCalculatedHeight = 0;
	  
	  int x = getX();
	  int y = getY();
    int maxWidth = getWidth();
    
    // Adding small indent to width
  	maxWidth -= mFont.getEmptyStringWidth();
    
  	int startPosition = 0;
  	int lineEndPosition = 0;
  	int textLen = mText.length();
    int lastIndex = textLen;
  	int currentLine = 0;
    
  	if(textLen != 0)
    {
	  while (lineEndPosition < lastIndex)
	    {
	    // Line breaks are the two-character escape backslash plus n, not a newline character.
	    lineEndPosition = findNewline(startPosition, textLen);
	    if (lineEndPosition == -1)
	      {
	      lineEndPosition = lastIndex;
	      }
	
	    // Parse specific line
	    boolean lastWord = false;
	    while (!lastWord)
	      {
	      int currentIndex = startPosition;
	      int currentWidth = 0;
	      int wordEndPosition = -1;
	      int stepLength2 = maxWidth;
	
	      if (currentLine < mIndentLines)
	        {
	        // The first mIndentLines lines get less width.
	        stepLength2 -= mIndentation;
	        }
          
        while (currentWidth <= stepLength2 && currentIndex < lineEndPosition)
          {
          char ch = mText.charAt(currentIndex);
          // Widths are scaled by the device factor, truncated to int per character.
          currentWidth += mFont.charWidth(ch) * scale;
          currentIndex++;
          if (ch == ' ')
            {
            wordEndPosition = currentIndex;
            }
          }
        
        // check whether the rest of the line fits
        if (currentIndex == lineEndPosition && currentWidth <= stepLength2)
          {
          lastWord = true; // it means that current stepLength2 is last line
          }
        else
          {
          if (wordEndPosition == -1)
            {
            // it means that current word is too long for one line
            // try to find preffered word split point
            currentIndex--;
            boolean found = false;
            for (int i = currentIndex; i > startPosition && !found; i--)
              {
              char ch = mText.charAt(i);
              for (int j = PREFERRED_WORD_SPLIT_CHARACTERS.length; --j >= 0;)
                {
                if (ch == PREFERRED_WORD_SPLIT_CHARACTERS[j])
                  {
                  currentIndex = i + 1;
                  found = true;
                  break;
                  }
                }
              }
            }
          else
            {
            // all is good, current line ends on space
            currentIndex = wordEndPosition - 1;
            }
          }
        // With bdraw false only the height is measured and g is never used, so it may be null.
        if(bdraw)
        {
		smCharBuffer.clear();
        
	  	  for(int j = startPosition; j < currentIndex; j++)
	  	  {
	  		  smCharBuffer.append(mText.charAt(j));
	  	  }
	  	  
	      // Alignment flags: 1 = horizontal center, 8 = right
	      int xpos = x;
	      if ((mAlignment & 1) != 0)
	        {
	        xpos = x + (getWidth() >> 1);
	        }
	      else if ((mAlignment & 8) != 0)
	        {
	        xpos = x + getWidth();
	        }
	      
	      mFont.drawStringScaled(g, smCharBuffer.getString(), xpos, y, mAlignment, scale, scale, aUseBatch);
    	}
	      currentLine++;
	      y += (mFont.getHeight() + mLineSpacing);
	      mCalculatedHeight += (mFont.getHeight() + mLineSpacing);
	      
	      if (lastWord && currentIndex < lastIndex)
          {
          currentIndex += 2; // skip the "\n" sequence
          }
        else if (wordEndPosition != -1)
          {
          currentIndex++; // just skip pending spaces space
          }
	      startPosition = currentIndex;
	      }
	    // end while (line)
	    }
  	
  	// No spacing follows the last line, e.g. 3 lines, font 20, spacing 4 gives 68; empty text
  	// leaves 0.
  	mCalculatedHeight -= mLineSpacing;
  	}// end if
  }
	
  // Finds the next escaped "\n" sequence, or -1 if there is none
  protected int findNewline(int aStartPos, int aTextLen)
    {
    int newlinePosition = -1;
    // Stops one before the end so charAt(i+1) stays in range.
    for(int i=aStartPos, j=aTextLen-1;i<j;i++)
      {
      if(mText.charAt(i)=='\\' && mText.charAt(i+1)=='n')
        {
        newlinePosition = i;
        break;
        }
      }

    return newlinePosition;
    }
    
  // IMPORTANT: Extremely inefficient, avoid invoking this method in a loop
  @Override
  public int getHeight()
    {
    // Lays the text out without drawing to get the current height.
    draw(null, true, false, false);
    return mCalculatedHeight;
    }
    
  // Additional statics
  public static CharArrayString smCharBuffer;

  ////
  // Static Data Members
  ////
  private static final int DEFAULT_BUFFER_SIZE = 200;
}
