/*
 * Assigns each texture an index from 0 to 32, with RID_INVALID = -1 outside that range.
 * TOTAL_NUMBER_OF_TEXTURES counts the indices exactly, so an array of that size holds one slot per
 * ID.
 */
package com.talriro.minigolfcommon.game;

class TextureIDs
{
	/**
	 * Matches the 33 distinct IDs declared below; a new texture needs the next free index, 33, and
	 * this count raised to 34.
	 */
	public static final int TOTAL_NUMBER_OF_TEXTURES = 33;
	public static final int TOTAL_NUMBER_OF_PACKED_IMAGES = 17;
	public static final int RID_INVALID = -1;
	/**
	 * Each value from 0 to 32 appears exactly once among these constants.
	 */
	public static final int RID_GFX_TEXTURE_CHARACTER_MALE = 0;
	public static final int RID_GFX_TEXTURE_CHARACTER_FEMALE = 1;
	public static final int RID_GFX_TEXTURE_BALL = 2;
	public static final int RID_GFX_TEXTURE_PARTICLE_SPARK = 3;
	public static final int RID_GFX_TEXTURE_PARTICLE_FIRE = 4;
	public static final int RID_GFX_TEXTURE_PARTICLE_DUST = 5;
	public static final int RID_GFX_TEXTURE_PARTICLE_FIREFLY = 6;
	public static final int RID_GFX_TEXTURE_PARTICLE_FIREFLY2 = 7;
	public static final int RID_GFX_TEXTURE_PARTICLE_STAR = 8;
	public static final int RID_GFX_TEXTURE_PARTICLE_FLAME = 9;
	public static final int RID_GFX_TEXTURE_CAMELOT_4 = 10;
	public static final int RID_GFX_TEXTURE_AIMING_ARROW = 11;
	public static final int RID_GFX_TEXTURE_AIMING_CIRCLE = 12;
	public static final int RID_GFX_TEXTURE_AIMING_DRAG_LINE = 13;
	public static final int RID_GFX_TEXTURE_PARTICLE_FAN = 14;
	public static final int RID_GFX_TEXTURE_PARTICLE_MAGNET = 15;
	public static final int RID_GFX_TEXTURE_SHADOW = 16;
	public static final int RID_GFX_TEXTURE_TRACK_PIECES_CAMELOT = 17;
	public static final int RID_GFX_TEXTURE_TRACK_PIECES_TRANSYLVANIA = 18;
	public static final int RID_GFX_TEXTURE_TRACK_PIECES_PIRATE = 19;
	public static final int RID_GFX_TEXTURE_TRACK_PIECES_SPACE = 20;
	public static final int RID_GFX_TEXTURE_CAMELOT_1 = 21;
	public static final int RID_GFX_TEXTURE_CAMELOT_2 = 22;
	/**
	 * The third variant of each theme takes an index from the 29 to 32 block instead of following
	 * its first two, so IDs do not run in declaration order.
	 */
	public static final int RID_GFX_TEXTURE_CAMELOT_3 = 32;
	public static final int RID_GFX_TEXTURE_TRANSYLVANIA_1 = 23;
	public static final int RID_GFX_TEXTURE_TRANSYLVANIA_2 = 24;
	public static final int RID_GFX_TEXTURE_TRANSYLVANIA_3 = 31;
	public static final int RID_GFX_TEXTURE_SPACE_1 = 25;
	public static final int RID_GFX_TEXTURE_SPACE_2 = 26;
	public static final int RID_GFX_TEXTURE_SPACE_3 = 29;
	public static final int RID_GFX_TEXTURE_PIRATE_1 = 27;
	public static final int RID_GFX_TEXTURE_PIRATE_2 = 28;
	public static final int RID_GFX_TEXTURE_PIRATE_3 = 30;
}
