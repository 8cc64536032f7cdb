/*
 * Places a straight border piece whose length is set by an integer width, using one mesh shared by
 * all instances through a static field. loadMesh must run before any border is built, because the
 * constructor computes the bounding sphere from that mesh. render and calculateBoundingSphere
 * build the same transform: translate, then rotate about Y when rotation is above zero, then
 * scale. The sphere is therefore known before the first frame and is refreshed from the scene node
 * on each render.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectBorder extends ObjectGeneric
{
	public static DC3DMesh smMesh;

	private int mWidth;

	public ObjectBorder(int width, float x, float y, float z, int rot)
	{
		super(7, x, y, z, rot);

		mWidth = width;
		// mWidth must be assigned before this call because the X scale depends on it.
		calculateBoundingSphere();
	}

	public int getWidth()
	{
		return mWidth;
	}

	@Override
	public void render(Engine3D engine)
	{
		DC3DSceneNode node = engine.getSceneManager().addNode();
		node.attachMesh(getMesh());
		node.getTransform().postTranslateFast(mX, mY, mZ);
		if (mRotation > 0)
			node.getTransform().postRotate(0.25f*mRotation, 0, 1, 0);
		
		// scale the mesh to fit
		node.getTransform().postScale(10*mWidth*GameEngine.WORLD_SCALE, 
				8*GameEngine.WORLD_SCALE, 4*GameEngine.WORLD_SCALE);
		setBoundingSphere(node);
	}
	
	@Override
	protected void calculateBoundingSphere()
	{
		// Engine3D.mTempTransform and mTempBounds are static scratch objects shared across
		// objects, so the results are copied into this object's fields at once.
		Engine3D.mTempTransform.setIdentity();
		Engine3D.mTempTransform.postTranslateFast(mX, mY, mZ);
		if (mRotation > 0)
			Engine3D.mTempTransform.postRotate(0.25f*mRotation, 0, 1, 0);
		// The X scale grows with width. With WORLD_SCALE 1 and width 3, the scale is (30, 8, 4).
		Engine3D.mTempTransform.postScale(10*mWidth*GameEngine.WORLD_SCALE, 
				8*GameEngine.WORLD_SCALE, 4*GameEngine.WORLD_SCALE);
		
		Engine3D.mTempBounds.calculateFromMesh(getMesh(), Engine3D.mTempTransform);
		mBoundingX = Engine3D.mTempBounds.mX;
		mBoundingY = Engine3D.mTempBounds.mY;
		mBoundingZ = Engine3D.mTempBounds.mZ;
		mBoundingRadius = Engine3D.mTempBounds.mRadius;
	}

	public static void loadMesh()
	{
		// load mesh file
		smMesh = new DC3DMesh();
		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_BORDER_PIECE);
		smMesh.createFromFile(bytes);
	}

	@Override
	public DC3DMesh getMesh()
	{
		return smMesh;
	}

	/**
	 * Collisions use the same mesh that is drawn.
	 */
	@Override
	public DC3DMesh getCollisionMesh()
	{
		return smMesh;
	}
}
