/*
 * A fire trap that alternates between on and off phases. update advances a timer and flips the
 * state when the current phase's duration is exceeded, and an off duration of zero or less keeps
 * it on for good. render shows the on or off mesh for the current state. collides reports contact
 * with the fire column. isInIllegalArea detects a ball near the trap and stores a push along one
 * axis chosen by rotation, which getCorrectionX/Z return afterwards.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectFiretrap extends ObjectGeneric
{
	public static DC3DMesh smMeshOn;
	public static DC3DMesh smMeshOff;

	/** Size of collision radius */
	private static final float RADIUS = 25.0f;

	private boolean mIsOn;
	private float mCorrectionX, mCorrectionZ;
	private int mTimer, mDurationOn, mDurationOff;

	/**
	 * @param durationOn
	 *           time in seconds on
	 * @param durationOff
	 *           time in seconds off
	 */
	public ObjectFiretrap(float x, float y, float z, int durationOn, int durationOff, int rot)
	{
		super(11, x, y, z, rot);
		// Durations are multiplied by 1000 so they compare with the timer summed from dt.
		mDurationOn = durationOn * 1000;
		mDurationOff = durationOff * 1000;
		mIsOn = true;

		calculateBoundingSphere();
	}

	public static void loadMesh()
	{
		// load mesh file
		smMeshOn = new DC3DMesh();
		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_FIRETRAP_ON);
		smMeshOn.createFromFile(bytes);

		smMeshOff = new DC3DMesh();
		bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_FIRETRAP_OFF);
		smMeshOff.createFromFile(bytes);
	}

	public boolean isAlwaysOn()
	{
		// When this holds, update never changes mIsOn, though the timer keeps growing.
		return mDurationOff <= 0;
	}

	@Override
	public void render(Engine3D engine)
	{
		DC3DMesh mesh;

		if (isOn())
			mesh = smMeshOn;
		else
			mesh = smMeshOff;

		DC3DSceneNode node = engine.getSceneManager().addNode();
		node.attachMesh(mesh);
		// The mesh is drawn 3 scaled units above the stored Y.
		node.getTransform().postTranslateFast(mX, mY + 3 * GameEngine.WORLD_SCALE, mZ);
		node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
		setBoundingSphere(node);
	}

	/**
	 * @param ballX
	 * @param ballY
	 * @param ballZ
	 * @return true if the specified ball is in contact with the fire
	 */
	public boolean collides(float ballX, float ballY, float ballZ)
	{
		// Only an upper height limit is checked, so any ball inside the circle and below mY +
		// FIRE_HEIGHT counts. With WORLD_SCALE 1 the circle radius is 25 + BALL_DIAMETER/2.
		final float FIRE_HEIGHT = 10f * GameEngine.WORLD_SCALE;
		//test horizontal distance
		float dx = mX - ballX;
		float dz = mZ - ballZ;

		float dist = (RADIUS * GameEngine.WORLD_SCALE) + 0.5f * GameEngine.BALL_DIAMETER;
		if ((dx*dx + dz*dz) < dist*dist)
		{
			//test vertical distance also
			if (ballY < mY + FIRE_HEIGHT)
				return true;
		}
		return false;
	}

	@Override
	public boolean isInIllegalArea(float x, float y, float z)
	{
		boolean ret = false;

		//test horizontal distance
		float dx = mX - x;
		float dz = mZ - z;

		float border = 2.0f * GameEngine.WORLD_SCALE;
		float rad = RADIUS * GameEngine.WORLD_SCALE;
		// The illegal circle is wider than the collision circle by border.
		float dist = rad + border + 0.5f * GameEngine.BALL_DIAMETER;
		if ((dx*dx + dz*dz) < dist*dist)
		{
			ret = true;
			// The corrections are cleared only on a hit, so read them only after a call that
			// returned true.
			mCorrectionX = 0;
			mCorrectionZ = 0;

			float movement = border + GameEngine.BALL_DIAMETER;

			// Pushes along one axis chosen by rotation. With WORLD_SCALE 1, rot 0 and the ball 10
			// left of centre (dx=10), the correction is 25+10+2+BALL_DIAMETER, which moves the
			// ball past the far side.
			switch (mRotation)
			{
			case 0:
				mCorrectionX = rad + dx + movement;
				break;
			case 1:
				// For rot 1 with WORLD_SCALE 1 and dz = -5, the correction is -25 - 5 - 2 -
				// BALL_DIAMETER.
				mCorrectionZ = -rad + dz - movement;
				break;
			case 2:
				mCorrectionX = -rad + dx - movement;
				break;
			case 3:
				mCorrectionZ = rad + dz + movement;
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

	public static float getWidth()
	{
		// This works out to 37.5 × BALL_DIAMETER × WORLD_SCALE. getHeight returns the same value.
		float scale = 18.75f * 2 * GameEngine.WORLD_SCALE;
		float xRadius = 0.5f * GameEngine.BALL_DIAMETER;
		return 2 * xRadius * scale;
	}

	public static float getHeight()
	{
		float scale = 18.75f * 2 * GameEngine.WORLD_SCALE;
		float zRadius = 0.5f * GameEngine.BALL_DIAMETER;
		return 2 * zRadius * scale;
	}

	@Override
	public void update(int dt)
	{
		mTimer += dt;

		if (!isAlwaysOn())
		{

			// The test is strict, so a 2000 on-phase ends on the first update where the timer
			// passes 2000. The timer then restarts at 0, and any overshoot is discarded.
			if (mIsOn && mTimer > mDurationOn)
			{
				mTimer = 0;
				mIsOn = false;
			}
			else
				if (!mIsOn && mTimer > mDurationOff)
				{
					mTimer = 0;
					mIsOn = true;
				}
		}
	}

	@Override
	public void reset()
	{
		// The trap restarts at the beginning of an on phase.
		mTimer = 0;
		mIsOn = true;
	}

	public void setInOn(boolean on)
	{
		// The phase timer restarts, so the chosen state lasts its full duration.
		mTimer = 0;
		mIsOn = on;
	}

	public boolean isOn()
	{
		return mIsOn;
	}

	@Override
	public DC3DMesh getMesh()
	{
		// Any caller of getMesh gets the on mesh whatever the current state is.
		return smMeshOn;
	}
}
