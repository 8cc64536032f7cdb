/*
 * Marks a square floor area two BLOCKs wide, placed according to the rotation, for isInLoop to
 * test a position against; render draws nothing.
 */
package com.talriro.minigolfcommon.game;

public class ObjectLoop extends ObjectGeneric {

	private static final float BLOCK_SIZE = 50.0f;
	private static float BLOCK;

	/** The top corner X */
	private float mTopX;

	/** The top corner Z */
	private float mTopZ;

	public ObjectLoop(float x, float y, float z, int rot) {
		super(101, x, y, z, rot);
		BLOCK = BLOCK_SIZE * GameEngine.WORLD_SCALE; 
		// Each case picks the corner with the lowest X and Z: at rotation 0 the square spans mX to
		// mX+2*BLOCK and mZ-BLOCK to mZ+BLOCK. Other rotations leave the corner at 0, 0.
		switch (rot) {
		case 0:
			mTopX = mX;
			mTopZ = mZ - BLOCK;
			break;
		case 1:
			mTopX = mX - BLOCK;
			mTopZ = mZ - BLOCK;
			break;
		case 2:
			mTopX = mX - BLOCK;
			mTopZ = mZ;
			break;
		case 3:
			mTopX = mX;
			mTopZ = mZ;
			break;
		} 
	}

	@Override
	public void render(Engine3D engine) {
	}
	

	public boolean isInLoop(float x, float z) {
		// All four edges are inclusive, and the height is not checked.
		return		(x >= mTopX) && (x <= mTopX + 2 * BLOCK) &&
					(z >= mTopZ) && (z <= mTopZ + 2*BLOCK);
	}
}
