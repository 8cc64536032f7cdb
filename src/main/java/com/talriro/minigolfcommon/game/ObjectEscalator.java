/*
 * Draws a moving staircase from instances of the border mesh. Each step is a scene node placed
 * STEP apart along the run and shifted by mMovement. update advances mMovement and wraps it by one
 * STEP, so the steps appear to move along endlessly. Rotations 0 and 2 run along X, and 1 and 3
 * along Z. Rotations 2 and 1 run in the negative direction. The run length comes from the end X or
 * end Z, and steps rise 0.4 units for each unit travelled.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectEscalator extends ObjectGeneric
{
	private static DC3DMesh smMesh;

	private float mMovement;
	private int mTimer;
	final float STEP_DISTANCE = 30.0f;

	private float mEndX, mEndY, mEndZ;

	public ObjectEscalator(float x, float y, float z, int endX, int endY, int endZ, int rot)
	{
		super(102, x, y, z, rot);

		// End coordinates arrive in unscaled units and are scaled here to match the start
		// position.
		mEndX = endX * GameEngine.WORLD_SCALE;
		mEndY = endY * GameEngine.WORLD_SCALE;
		mEndZ = endZ * GameEngine.WORLD_SCALE;
	}

	@Override
	public void update(int dt)
	{
		mTimer += dt;
		// The offset advances 0.01 per unit of dt.
		mMovement += 0.01f*dt;
		float STEP = STEP_DISTANCE * GameEngine.WORLD_SCALE;

		// Wrapping by one STEP keeps the offset in [0, STEP). With STEP 30, 29.5 plus 1.0 becomes
		// 0.5.
		if (mMovement >= STEP)
			mMovement -= STEP;
	}

	@Override
	public void render(Engine3D engine)
	{
		float STEP = STEP_DISTANCE * GameEngine.WORLD_SCALE;
		float tangent = 0.4f;
		DC3DSceneNode node;

		int numSteps;
		float totalDist;
		float movement;
		int i;
		int rotationSign;

		switch(mRotation)
		{
		case 0:
		case 2:
			totalDist = Math.abs(mEndX - mX);
			// One extra step covers the gap that the offset opens at the start. With totalDist 100
			// and STEP 30 there are 4 steps, at offsets 0, 30, 60 and 90 plus mMovement.
			numSteps = (int) (totalDist / STEP) + 1;

			for (i = 0; i < numSteps; i++)
			{
				movement = (i * STEP) + mMovement;

				// Steps pushed past the end are skipped rather than drawn beyond it. With
				// mMovement 15, the fourth step at 105 is dropped.
				if (movement >= totalDist)
					continue;

				node = engine.getSceneManager().addNode();
				node.attachMesh(getMesh());

				rotationSign = 1;

				if (mRotation == 2)
					rotationSign = -1;

				// Height follows the tangent, so a step 90 along the run is drawn 36 higher.
				node.getTransform().postTranslateFast(mX + (rotationSign * movement), mY + (tangent * movement), mZ);

				if (mRotation > 0)
					node.getTransform().postRotate(0.25f*mRotation, 0, 1, 0);

				node.getTransform().postScale(5*GameEngine.WORLD_SCALE, 2.5f*GameEngine.WORLD_SCALE, 50*GameEngine.WORLD_SCALE);
			}
			break;

		case 1:
		case 3:
			totalDist = Math.abs(mEndZ - mZ);
			numSteps = (int) (totalDist / STEP) + 1;

			for (i = 0; i < numSteps; i++)
			{
				movement = (i * STEP) + mMovement;

				if (movement >= totalDist)
					continue;

				node = engine.getSceneManager().addNode();
				node.attachMesh(getMesh());

				rotationSign = 1;

				if (mRotation == 1)
					rotationSign = -1;

				node.getTransform().postTranslateFast(mX, mY + (tangent * movement), mZ + (rotationSign * movement));

				if (mRotation > 0)
					node.getTransform().postRotate(0.25f*mRotation, 0, 1, 0);

				node.getTransform().postScale(5*GameEngine.WORLD_SCALE, 2.5f*GameEngine.WORLD_SCALE, 50*GameEngine.WORLD_SCALE);
			}
			break;
		}
	}

	/**
	 * ObjectBorder.loadMesh must have run first, because getMesh returns that shared mesh.
	 */
	public static void loadMesh()
	{
		// loaded with ObjectBorder
	}

	@Override
	public DC3DMesh getMesh()
	{
		return ObjectBorder.smMesh;
	}
}
