/*
 * Builds text in a fixed-size char buffer that can be cleared and refilled, and only creates a
 * String when getString or toString is called. Appends write at mLength without checking capacity,
 * so the total appended length must stay within maxLen.
 */
package com.talriro.minigolfcommon.game;

public class CharArrayString
{
	private char[] mChars;
	private int mLength;
	private final int mMaxLength;
	
	CharArrayString(final int maxLen)
	{
		mChars = new char[maxLen];
		mLength = 0;
		mMaxLength = maxLen;
	}
	
	String getString(){
		return String.valueOf(mChars, 0, mLength);
	}
	
	int getLength(){
		return mLength;
	}
	int getMaxLength(){
		return mMaxLength;
	}
	
	char getCharAt(int index){
		return mChars[index];
	}
	
	void clear()
	{
		// Only the length is reset. Old chars stay in the buffer but are no longer read.
		mLength = 0;
	}
	
	void append(final String value)
	{
		final char[] chars = value.toCharArray();
		int idx = mLength;
		for(int i=0, len=value.length(); i<len; ++i){
			mChars[idx++] = chars[i];
		}
		mLength = idx;
	}
	
	/**
	 * The digits are counted first and then written right to left, so no temporary string is
	 * needed. For example, 407 gives a length of 3, and '7', '0' and '4' go to idx+2, idx+1 and
	 * idx. Zero still writes a single '0' because the counting loop is a do-while, and 48 is the
	 * code for '0'.
	 */
	public void append(int num) {
		int idx = mLength;
		if (num < 0) {
			mChars[idx++] = '-';
			num = Math.abs(num);
		}
		
		int numTmp = num;
		int length = 0;
		do {
			++length;
			numTmp /= 10;
		} while (numTmp > 0);
		
		for (int i = length - 1; i >= 0; --i) {
			mChars[idx + i] = (char)(((num % 10) + 48));
			num /= 10;
		}
		
		final int newLength = idx + length;
		mLength = newLength;
	}
	
	public void append(char ch) { mChars[mLength++] = ch; }
	
	
	public void putSubstring(String source,int startIdx,int endIdx)
	{
		// Replaces the current contents with source characters from startIdx up to, but not
		// including, endIdx.
		mLength = 0;
		for(int i=startIdx; i<endIdx; ++i) {
			append(source.charAt(i));
		}
	}

	public String toString()
	{
		final String result = new String(mChars, 0, mLength);
		return result;
	}
	
}
