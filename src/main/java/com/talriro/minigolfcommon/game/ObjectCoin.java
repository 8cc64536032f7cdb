package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

/**
 * A coin collectible.
 */
public class ObjectCoin extends ObjectGeneric
{
	public static DC3DMesh smMesh;

	/** Size of collision radius */
	private static final float RADIUS = 30.0f;
	
	/** Time since creation, for rotation animation */
	private int mTimer;
	/**
	 * Starts visible; reset() restores this after collection.
	 */
	private boolean mIsActive = true;

	public ObjectCoin(float x, float y, float z)
	{
		// Raised 23 world units above the given point. The bounds are computed from this raised
		// position.
		super(9, x, y + (23 * GameEngine.WORLD_SCALE), z, 0);
		
		calculateBoundingSphere();
	}

	@Override
	public DC3DMesh getMesh()
	{
		return smMesh;
	}

	public static void loadMesh()
	{
		smMesh = new DC3DMesh();
		// Same mesh resource as ObjectExtraTime, but each class loads its own copy.
		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_PICKUP_CHECKPOINT);
		smMesh.createFromFile(bytes);
	}

	@Override
	public void render(Engine3D engine)
	{
		// A collected coin is neither drawn nor has its bounding sphere updated.
		if (mIsActive)
		{
			DC3DSceneNode node = engine.getSceneManager().addNode();
			node.attachMesh(getMesh());
			node.getTransform().postTranslateFast(mX, mY, mZ);
			// rotate continuously for dynamic-ish effect
			node.getTransform().postRotate(0.0002f * mTimer, 0, 1, 0);
			
			node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
			setBoundingSphere(node);	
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
	 * @return true if the specified ball is in contact with the coin pickup
	 */
	public boolean collides(float ballX, float ballY, float ballZ)
	{
		//test horizontal distance
		float dx = mX - ballX;
		float dz = mZ - ballZ;

		float r = RADIUS * GameEngine.WORLD_SCALE;
		// Coin radius plus ball radius, so contact means the two circles overlap.
		float dist = r + 0.5f * GameEngine.BALL_DIAMETER;
		// Squared distances avoid a square root; touching exactly does not count.
		if ((dx*dx + dz*dz) < dist*dist)
		{
			//test vertical distance also
			if (ballY >= mY - 1.5f*r && ballY <= mY + 1.5f*r)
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

	/**
	 * Make the item active again if it has been collected
	 */
	@Override
	public void reset()
	{
		setActive(true);
		mTimer = 0;
	}
}
