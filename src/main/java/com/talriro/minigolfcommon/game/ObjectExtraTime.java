package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

/**
 * An item to be collected by the ball, to increase the remaining level time.
 */
public class ObjectExtraTime extends ObjectGeneric
{
	public static DC3DMesh smMesh;

	/** Size of collision radius */
	private static final float RADIUS = 25.0f;

	private static final float ROTATION_DURATION = 500.0f;

	private static final float ROTATION_PERIOD = 6000.0f;
	
	private int mTimer;
	private int mTimeBonus;
	

	/**
	 * Set in the constructor; reset() restores it to true.
	 */
	private boolean mIsActive;

	public ObjectExtraTime(float x, float y, float z, int bonus)
	{
		// Raised 22 world units above the given point before the bounds are computed.
		super(8, x, y + (22 * GameEngine.WORLD_SCALE), z, 0);

		// Seconds to thousandths: a bonus of 5 is stored as 5000.
		mTimeBonus = bonus * 1000;
		mIsActive = true;
		
		calculateBoundingSphere();
	}

	public static void loadMesh()
	{
		smMesh = new DC3DMesh();
		// Same mesh resource as ObjectCoin, loaded separately.
		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_PICKUP_CHECKPOINT);
		smMesh.createFromFile(bytes);
	}

	@Override
	public DC3DMesh getMesh()
	{
		return smMesh;
	}
	
	public int getTimeBonus()
	{
		return mTimeBonus;
	}

	@Override
	public void render(Engine3D engine)
	{
		if (mIsActive)
		{
			DC3DSceneNode node = engine.getSceneManager().addNode();
			node.attachMesh(getMesh());
			node.getTransform().postTranslateFast(mX, mY, mZ);
			// rotate continuously for dynamic-ish effect
			
			node.getTransform().postRotate(0.0002f * mTimer, 0, 1, 0);
			
			node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
			// Bounds come from the pickup node, before node is reused for the shadow.
			setBoundingSphere(node);
			
			// add shadow
			node = engine.getSceneManager().addNode();
			node.attachMesh(engine.smShadowMesh);
			// 20.5 below the raised centre, which puts the shadow 1.5 world units above the
			// original y (22 - 20.5).
			node.getTransform().postTranslateFast(mX, mY - (20.5f*GameEngine.WORLD_SCALE), mZ);
			final float scale = 5.0f;
			// A fixed scale that is not multiplied by WORLD_SCALE.
			node.getTransform().postScale(scale, scale, scale);
			node.setEffect(5);
			
		}
	}

	@Override
	public void update(int dt)
	{
		mTimer += dt;
	}
	
	/**
	 * @param ballX
	 * @param ballY
	 * @param ballZ
	 * @return true if the specified ball is in contact with the time pickup
	 */
	public boolean collides(float ballX, float ballY, float ballZ)
	{
		//test horizontal distance
		float dx = mX - ballX;
		float dz = mZ - ballZ;

		float r = RADIUS * GameEngine.WORLD_SCALE;
		float dist = r + 0.5f * GameEngine.BALL_DIAMETER;
		if ((dx*dx + dz*dz) < dist*dist)
		{
			//test vertical distance also
			if (ballY >= mY - 1.5f*r && ballY <= mY + 2.0f*r)
				return true;
		}
		return false;
	}
	
	public void setActive(boolean active)
	{
		mIsActive = active;
	}

	public boolean isActive()
	{
		return mIsActive;
	}

	@Override
	public void reset()
	{
		setActive(true);
		mTimer = 0;
	}
}
