/*
 * Draws a short string one letter at a time, each letter with its own offset, alpha and scale held
 * in parallel arrays indexed by character position. reset lays the letters out in a row centred on
 * x = 0, fully transparent at scale 1. doDraw adds those offsets to the given origin and draws
 * only after setEnabled(true). The text must not be longer than the numChars given to the
 * constructor.
 */
package com.talriro.minigolfcommon.game;

public class TextAnimationWithLetters
{
	/**
	 * One buffer shared by every instance, refilled with a single character before each letter is
	 * drawn.
	 */
	protected static CharArrayString mBuffer = new CharArrayString(5);

	protected ImageFont mFont;

	protected float[] mLetterX;
	protected float[] mLetterY;
	protected float[] mLetterAlpha;
	protected float[] mLetterScale;

	protected CharArrayString mText;

	protected int mTimer;
	protected boolean mEnabled;

	public TextAnimationWithLetters(int numChars, ImageFont font)
	{
		mFont = font;

		mLetterX = new float[numChars];
		mLetterY = new float[numChars];
		mLetterAlpha = new float[numChars];
		mLetterScale = new float[numChars];

		mText = new CharArrayString(numChars);
	}

	public void setText(String text)
	{
		mText.clear();
		mText.append(text);
	}

	public void logicUpdate(int dt)
	{
	}

	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}

	public void doDraw(GraphicsGL g, int x, int y)
	{
		if(!mEnabled)
		{
			return;
		}

		float oldAlpha = g.getAlpha();

		for(int i = 0; i < mText.getLength(); ++i)
		{
			g.setAlpha(mLetterAlpha[i]);

			int realX = x + (int)mLetterX[i];
			int realY = y + (int)mLetterY[i];

			float scale = mLetterScale[i];

			if(scale != 1.0f)
			{
				// Scale each letter around its own center
				char character = mText.getCharAt(i);
				int charIndex = mFont.getCharIndex(character);
				int[] widths = mFont.getCharacterWidths();
				int[] heights = mFont.getCharacterHeights();
				int width = widths[charIndex];
				int height = heights[charIndex];

				g.setPivotPoint(realX + (width / 2), realY + (height / 2));
				g.setScale(scale, scale);
			}
			else
			{
				g.setPivotPoint(0, 0);
				g.setScale(1.0f, 1.0f);
			}

			mBuffer.clear();
			mBuffer.append(mText.getCharAt(i));
			mFont.drawString(g, mBuffer.getString(), realX, realY, 20);
		}

		g.setAlpha(oldAlpha);

		// The last letter may have left a pivot and scale set, so both are reset here
		// to leave no scaling on later drawing.
		g.setPivotPoint(0, 0);
		g.setScale(1.0f, 1.0f);
	}

	public void reset()
	{
		mTimer = 0;

		// Starting at minus half the string width centres the row on x = 0; a 100-pixel string
		// puts its first letter at -50.
		int x = -mFont.stringWidth(mText) / 2;
		int y = 0;

		for(int i = 0; i < mText.getLength(); ++i)
		{
			char character = mText.getCharAt(i);
			int charIndex = mFont.getCharIndex(character);

			int[] widths = mFont.getCharacterWidths();
			int width = widths[charIndex];

			// Spaces keep their old offsets but still move x on by their width.
			if(character != ' ')
			{
				mLetterX[i] = x;
				mLetterY[i] = y;
			}

			x += mFont.getCharacterSpacing() + width;

			mLetterAlpha[i] = 0.0f;
			mLetterScale[i] = 1.0f;
		}
	}
}
