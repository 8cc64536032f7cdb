/*
 * Holds a texture ID with its width and height as floats.
 */
package com.talriro.minigolfcommon.game;

public class TextureInfo
{
	public int texId;
	public float width;
	public float height;
}
