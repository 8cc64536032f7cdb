/*
 * Holds the mesh and texture resource ids and the render flags for one scene prop. The constructor
 * leaves mMesh null. isBillBoard treats any mBillBoardType other than BILLBOARD_NONE as a
 * billboard.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;

// everything that is neither terrain nor a physics object
public class BackgroundProp {
	
/**
 * Values for mBillBoardType; both BILLBOARD_2D and BILLBOARD_3D make isBillBoard return true.
 */
public final static int BILLBOARD_NONE = 0;
public final static int BILLBOARD_2D = 1;
public final static int BILLBOARD_3D = 2;
	
public int mTextureRid;
public int mMeshRid;
public DC3DMesh mMesh;
public int mId;
public int mBillBoardType;
public int mEffect;
public boolean hasAlphaTexture;
public boolean needsAlphaFading;
		
	BackgroundProp(int id, int meshRid, int texRid, int effect, int billboard, boolean hasAlpha, boolean needsAlphaFading) {
		mMeshRid = meshRid;
		mTextureRid = texRid;
		mId = id;
		mEffect = effect;
		mBillBoardType = billboard;
		hasAlphaTexture = hasAlpha;
		this.needsAlphaFading = needsAlphaFading;
	}
	
	public boolean isBillBoard() {
		return mBillBoardType != BILLBOARD_NONE;
	}
}
