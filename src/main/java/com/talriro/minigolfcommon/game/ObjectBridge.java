/*
 * Models a bridge that spans 2×2 blocks as two axis-aligned rectangles. The deck is given by a
 * corner and a size. The strip underneath reaches GAP beyond each end along the axis the bridge
 * runs on. The rotation chooses where both rectangles sit relative to the object position.
 * isInIllegalArea checks whether a point lies in the strip under the bridge, within a vertical
 * band, and stores a push toward the nearer end. getCorrectionX/Z read that push after the call.
 * render adds no scene nodes.
 */
package com.talriro.minigolfcommon.game;

public class ObjectBridge extends ObjectGeneric
{
	// logical constraints for dimensions
	private static final float BLOCK_SIZE = 50.0f;
	private static final float BORDER_GAP = 20.0f;

	private float mCornerX, mCornerZ, mSizeX, mSizeZ, mUnderX, mUnderZ, mUnderSizeX, mUnderSizeZ, mUnderMaxHeight;
	private float mCorrectionX, mCorrectionZ;

	public ObjectBridge(float x, float y, float z, int rot)
	{
		super(100, x, y, z, rot);

		// These are local scaled copies of the constants. Every stored extent is in world units.
		float BLOCK = BLOCK_SIZE * GameEngine.WORLD_SCALE;
		float GAP = BORDER_GAP * GameEngine.WORLD_SCALE;

		mSizeX = BLOCK * 2;
		mSizeZ = BLOCK * 2;
		// This is the half-height of the vertical band around mY in which the under-strip counts
		// as illegal.
		mUnderMaxHeight = BORDER_GAP * GameEngine.WORLD_SCALE;

		//
		// adjust the corner to account for the way each of the rotations
		// adjusts the position
		//
		switch (rot)
		{
		case 0:
			mCornerX = mX - BLOCK;
			mCornerZ = mZ - BLOCK;
			mUnderX = mCornerX - GAP;
			mUnderZ = mCornerZ;
			mUnderSizeX = BLOCK * 2 + GAP * 2;
			mUnderSizeZ = BLOCK;
			break;
		case 1:
			mCornerX = mX - BLOCK;
			mCornerZ = mZ;
			mUnderX = mCornerX;
			mUnderZ = mCornerZ - GAP;
			mUnderSizeX = BLOCK;
			mUnderSizeZ = BLOCK * 2 + GAP * 2;
			break;
		case 2:
			mCornerX = mX;
			mCornerZ = mZ;
			mUnderX = mCornerX - GAP;
			mUnderZ = mCornerZ + BLOCK;
			mUnderSizeX = BLOCK * 2 + GAP * 2;
			mUnderSizeZ = BLOCK;
			break;
		case 3:
			mCornerX = mX;
			mCornerZ = mZ - BLOCK;
			mUnderX = mCornerX + BLOCK;
			mUnderZ = mCornerZ - GAP;
			mUnderSizeX = BLOCK;
			mUnderSizeZ = BLOCK * 2 + GAP * 2;
			break;
		}
	}

	@Override
	public void render(Engine3D engine)
	{

	}

	/**
	 * Bounds are inclusive on both axes, and y is ignored.
	 */
	public boolean isPointAtBridge(float x, float z)
	{
		boolean ret = false;

		if (x >= mCornerX && x <= mCornerX + mSizeX &&
				z >= mCornerZ && z <= mCornerZ + mSizeZ)
			ret = true;

		return ret;
	}

	/**
	 * Tests only one axis, chosen by rotation, with strict bounds. Any other rotation returns
	 * false. For rot 0 with corner z 50 and size 100, z must lie in (-50, 150).
	 */
	public boolean pointInLineWithBottomOfBridge(float x, float z)
	{
		boolean ret = false;

		if (mRotation == 0 && z > mCornerZ - mSizeZ &&
				z < mCornerZ + mSizeZ)
			ret = true;

		else if (mRotation == 2 && z > mCornerZ &&
				z < mCornerZ + mSizeZ * 2)
			ret = true;

		else if (mRotation == 1 && x > mCornerX - mSizeX &&
				x < mCornerX + mSizeX)
			ret = true;

		else if (mRotation == 3 && x > mCornerX - mSizeX &&
				x < mCornerX + mSizeX * 2)
			ret = true;

		return ret;
	}

	@Override
	public boolean isInIllegalArea(float x, float y, float z)
	{
		boolean ret = false;
		// Both corrections are cleared on each call, so a miss leaves them at zero.
		mCorrectionX = 0.0f;
		mCorrectionZ = 0.0f;

		if (x >= mUnderX && x <= mUnderX + mUnderSizeX &&
				z >= mUnderZ && z <= mUnderZ + mUnderSizeZ &&
				y >= mY - mUnderMaxHeight && y <= mY + mUnderMaxHeight)
		{
			ret = true;

			// The ball is pushed out along the strip's long axis toward the nearer end. With the
			// strip at x 30..170 (midpoint 100), x=150 gives +20 and x=60 gives -30.
			switch (mRotation)
			{
			case 0:
			case 2:
				if (x > mUnderX + mUnderSizeX * 0.5f)
					mCorrectionX = mUnderX + mUnderSizeX - x;
				else
					mCorrectionX = mUnderX - x;
				break;

			case 1:
			case 3:
				if (z > mUnderZ + mUnderSizeZ * 0.5f)
					mCorrectionZ = mUnderZ + mUnderSizeZ - z;
				else
					mCorrectionZ = mUnderZ - z;
				break;
			}
		}

		return ret;
	}

	@Override
	public float getCorrectionX()
	{
		return mCorrectionX;
	}

	@Override
	public float getCorrectionZ()
	{
		return mCorrectionZ;
	}
}
