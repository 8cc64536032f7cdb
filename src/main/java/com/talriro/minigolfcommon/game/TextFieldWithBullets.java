package com.talriro.minigolfcommon.game;

public class TextFieldWithBullets extends MenusTextField
{
	@Override
	public void draw(GraphicsGL g, boolean isActive, boolean drawText)
	{
		// Skips drawing when the field is more than 40 px off screen. This test uses the height
		// from the previous draw, because the height is only recalculated below.
		if(drawText && ((getY() > Toolkit.getScreenHeight() + 40) || (getY() + mCalculatedHeight < -40)))
		{
			return;
		}

		mCalculatedHeight = 0;

		int x = getX();
		int y = getY();
		int width = getWidth();

		// Leave room for the empty string width
		width -= mFont.getEmptyStringWidth();

		int curLine = 0;
		int startPos = 0;
		int rowEnd = 0;

		int fullStringLength = mText.length();
		int strLen = fullStringLength;

		// Empty text draws nothing, and the calculated height stays 0.
		if(fullStringLength == 0)
		{
			return;
		}

		// One bullet is drawn per newline-separated row, 11 px left of x and half a font height
		// down. Wrapped continuation lines get no bullet.
		while(rowEnd < strLen)
		{
			// Draw the bullet
			if(drawText)
			{
				ResourceManager.getAnimation(89).
						draw(g, x - 11, y + ( mFont.getHeight() >> 1) );
			}

			// With no newline left, the row runs to the end of the text.
			rowEnd = findNewline(startPos, fullStringLength);
			if(rowEnd == -1)
			{
				rowEnd = strLen;
			}

			// Check if the string must be wrapped
			boolean finished = false;
			while(!finished)
			{
				// Position just after the last space found on this line
				int endOfStr = -1;
				int pos = startPos;

				int strWidth = 0;

				int adjustedWidth = width;

				// Indent the line if needed
				if(curLine < mIndentLines)
				{
					adjustedWidth -= mIndentation;
				}

				// Adds character widths until the line is too wide. endOfStr ends up just after
				// the last space seen.
				while(strWidth <= adjustedWidth && pos < rowEnd)
				{
					char ch = mText.charAt(pos);
					strWidth += mFont.charWidth(ch);

					pos++;
					if(ch == ' ')
					{
						endOfStr = pos;
					}
				}

				if(pos == rowEnd && strWidth <= adjustedWidth)
				{
					finished = true;
				}
				else if(endOfStr != -1)    // We don't need to search further for the sub string
				{
					// Breaks the line just before the last space that fit.
					pos = endOfStr - 1;
				}
				else
				{
					// Divide the string on a character in order of preference
					pos--;
					boolean found = false;
					for(int i = pos; i > startPos && !found; i--)
					{
						char ch = mText.charAt(i);
						int nChar = PREFERRED_WORD_SPLIT_CHARACTERS.length;
						while(--nChar >= 0 && !found)
						{
							if(ch == PREFERRED_WORD_SPLIT_CHARACTERS[nChar])
							{
								pos = i + 1;
								found = true;
							}
						}
					}
				}

				// Draw the sub string
				if(drawText) // do actual draw
				{
					smCharBuffer.clear();
					for(int i = startPos; i < pos; ++i)
					{
						smCharBuffer.append(mText.charAt(i));
					}
					int xpos = x;
					if((mAlignment & 1) != 0)
					{
						xpos = x + (getWidth() >> 1);
					}
					else if((mAlignment & 8) != 0)
					{
						xpos = x + getWidth();
					}

					mFont.drawString(g, smCharBuffer.getString(), xpos, y, mAlignment);
				}

				curLine++;
				y += mFont.getHeight() + mLineSpacing;
				mCalculatedHeight += mFont.getHeight() + mLineSpacing;

				// When a row ends before the text does, the next row starts two characters past
				// the row end.
				if(finished && (pos < strLen))
				{
					pos += 2;
				}
				else if(endOfStr != -1)
				{
					// Skips the space at the wrap point so the next line doesn't start with it.
					pos++;
				}
				startPos = pos;
			}
		}

		// The last line has no line spacing after it.
		mCalculatedHeight -= mLineSpacing;
	}
}
