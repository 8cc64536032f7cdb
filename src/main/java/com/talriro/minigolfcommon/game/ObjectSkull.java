/*
 * Runs a timed open/close cycle for a skull obstacle and keeps its physics blocker, its moving jaw
 * and its no-go area in step with that cycle. loadMesh fills the shared meshes and size constants,
 * and it must run before any instance is built, because the constructor reads them. update
 * advances the state timer. getElevation turns the state and timer into a jaw height that both
 * update and render read: update moves the animated box body when the height crosses half of
 * MAX_EVEVATION, and render places the jaw node by it. isInIllegalArea tests a point against a
 * rectangle built in the constructor and stores a push-out distance, which getCorrectionX and
 * getCorrectionZ then return.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectSkull extends ObjectGeneric {

	/**
	 * The states cycle in the order OPEN, CLOSING, CLOSED, OPENING, then back to OPEN, driven only
	 * by update.
	 */
	private static final int STATE_OPEN = 0;
	private static final int STATE_CLOSING = 1;
	private static final int STATE_CLOSED = 2;
	private static final int STATE_OPENING = 3;

	/**
	 * The durations are in milliseconds. A state ends on the first update where the timer is
	 * strictly above its duration, and switchState drops whatever time went past it.
	 */
	private static final int STATE_OPEN_DURATION = 2000;
	private static final int STATE_CLOSING_DURATION = 200;
	private static final int STATE_CLOSED_DURATION = 2000;
	private static final int STATE_OPENING_DURATION = 500;

	public static DC3DMesh smMesh;
	public static DC3DMesh smMovingPartMesh;
	public static DC3DMesh smCollisionMesh;
	/**
	 * These sizes stay 0 until loadMesh runs. All of them scale by WORLD_SCALE: with a scale of S,
	 * the illegal area is 160S along the facing axis by 100S across it.
	 */
	private static float MAX_EVEVATION ;
	private static float BOX_DIM_X ;
	private static float BOX_DIM_Y ;
	private static float BOX_DIM_Z ;
	private static float BOX_OFFSET_X ;
	private static float THRESHOLD_LINE_POSITION ;

	private static float SIDE_SIZE ;
	private static float FRONT_SIZE ;
	private static float BACK_SIZE ;

	/**
	 * This must be called before any ObjectSkull is constructed. The constructor computes the jaw
	 * bounds from smMovingPartMesh and sizes its box and area from the constants set here.
	 */
	public static void loadMesh() {

		// Main mesh
		smMesh = new DC3DMesh();
		byte[] tmp = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_SKULL);
		smMesh.createFromFile(tmp);

		// Moving part mesh
		smMovingPartMesh = new DC3DMesh();
		tmp = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_SKULL_JAW);
		smMovingPartMesh.createFromFile(tmp);

		// collision mesh
		smCollisionMesh = new DC3DMesh();
		tmp = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_SKULL_COLLISION_MESH);
		smCollisionMesh.createFromFile(tmp);


		MAX_EVEVATION = 20.0f * GameEngine.WORLD_SCALE;
		BOX_DIM_X = 8.0f * GameEngine.WORLD_SCALE;
		BOX_DIM_Y = 40.0f * GameEngine.WORLD_SCALE;
		BOX_DIM_Z = 56.0f * GameEngine.WORLD_SCALE;
		BOX_OFFSET_X = 38.0f * GameEngine.WORLD_SCALE;

		// FRONT_SIZE and BACK_SIZE extend the illegal area on either side of the object along its
		// facing axis, and SIDE_SIZE extends it to each side across that axis.
		SIDE_SIZE = 50.0f * GameEngine.WORLD_SCALE;
		FRONT_SIZE = 70.0f * GameEngine.WORLD_SCALE;
		BACK_SIZE = 90.0f * GameEngine.WORLD_SCALE;

		// This is measured inward from the front edge of the area. Points between the front edge
		// and this line are pushed out through the front, and all other points are pushed out
		// through the back.
		THRESHOLD_LINE_POSITION = 40.0f * GameEngine.WORLD_SCALE;
	}

	protected DC3DSceneNode mSceneNodeMain;
	protected DC3DSceneNode mSceneNodeSecondary;

	// Moving part
	protected float mMovingPartBoundingRadius;
	/**
	 * This is the jaw's bounding sphere at rest height, computed once. render shifts only its Y
	 * value instead of recomputing it.
	 */
	protected float mMovingPartBoundingY;
	protected float mMovingPartBoundingX;
	protected float mMovingPartBoundingZ;

	// state
	private int mState;
	/**
	 * Milliseconds spent in the current state. switchState resets it to 0.
	 */
	private int mTimer;

	public ObjectSkull( int index, float x, float y, float z, int rotation ) {
		super( 12, x, y, z, rotation );

		mIndex = index;

		float boxDimX = BOX_DIM_X;
		float boxDimZ = BOX_DIM_Z;
		float boxDimY = BOX_DIM_Y;

		// Rotated by 90 or 270 degrees: swap the box dimensions
		if ( rotation == 1 || rotation == 3 ) {
			boxDimX = BOX_DIM_Z;
			boxDimZ = BOX_DIM_X;
		}

		// The box is registered under mIndex. Its position is set later by setBox, first through
		// reset.
		PhysicsAPI.addBoxGeometryToAnimatedBody(index, boxDimX, boxDimY, boxDimZ, 2);
		PhysicsAPI.setAnimatedBodyActive(index, true);

		calculateBoundingSphere();
		calculateMovingPartBoundingSphere();

		// Builds the XZ rectangle that isInIllegalArea tests. For example, rotation 0 spans X from
		// mX-FRONT_SIZE to mX+BACK_SIZE and Z from mZ-SIDE_SIZE to mZ+SIDE_SIZE. The other
		// rotations turn this in quarter steps. A rotation outside 0 to 3 leaves every area field
		// at 0.
		switch ( rotation ) {

			case 0: {

				mAreaX = mX - FRONT_SIZE;
				mAreaZ = mZ - SIDE_SIZE;
				mAreaSizeX = FRONT_SIZE + BACK_SIZE;
				mAreaSizeZ = 2 * SIDE_SIZE;

			} break; // case 0

			case 1: {

				mAreaX = mX - SIDE_SIZE;
				mAreaZ = mZ - BACK_SIZE;
				mAreaSizeX = 2 * SIDE_SIZE;
				mAreaSizeZ = FRONT_SIZE + BACK_SIZE;

			} break; // case 1

			case 2: {

				mAreaX = mX - BACK_SIZE;
				mAreaZ = mZ - SIDE_SIZE;
				mAreaSizeX = FRONT_SIZE + BACK_SIZE;
				mAreaSizeZ = 2 * SIDE_SIZE;

			} break; // case 2

			case 3: {

				mAreaX = mX - SIDE_SIZE;
				mAreaZ = mZ - FRONT_SIZE;
				mAreaSizeX = 2 * SIDE_SIZE;
				mAreaSizeZ = FRONT_SIZE + BACK_SIZE;

			} break; // case 3

		} // switch
	}

	@Override
	public void update( int delta ) {

		mTimer += delta;

		switch ( mState ) {

			case STATE_OPEN: {

				if ( mTimer > STATE_OPEN_DURATION ) {
					switchState(STATE_CLOSING);
				}

			} break; // case STATE_OPEN

			case STATE_CLOSING: {

				if ( mTimer > STATE_CLOSING_DURATION ) {
					switchState(STATE_CLOSED);
				}

			} break; // case STATE_CLOSING

			case STATE_CLOSED: {

				if ( mTimer > STATE_CLOSED_DURATION ) {
					switchState(STATE_OPENING);
				}

			} break; // case STATE_CLOSED

			case STATE_OPENING: {

				if ( mTimer > STATE_OPENING_DURATION ) {
					switchState(STATE_OPEN);
				}

			} break; // case STATE_OPENING

		} // switch

		float el = getElevation();

		// The box moves only when the height crosses half of MAX_EVEVATION, and isOpen remembers
		// which side it was last on. With MAX_EVEVATION = 20S, CLOSING crosses 10S after 100 ms
		// and raises the box; OPENING drops below it after 250 ms and sinks the box.
		if ( el > MAX_EVEVATION * 0.5f && isOpen ) {

			setBox(false);
			isOpen = false;

		} else if (el <= MAX_EVEVATION * 0.5f && !isOpen) {

			setBox(true);
			isOpen = true;
		}
	}

	/**
	 * Shifts the box BOX_OFFSET_X from the object's origin: toward -X for rotation 0, +Z for
	 * rotation 1, +X for rotation 2 and -Z for rotation 3. isDown sinks it a full BOX_DIM_Y below
	 * mY; otherwise it sits at mY.
	 */
	private void setBox( boolean isDown ) {

		float tmpOffsetX = 0.0f;
		float tmpOffsetZ = 0.0f;

		switch ( mRotation ) {

			case 0: {

				tmpOffsetX -= BOX_OFFSET_X;

			} break; // case 0

			case 1: {

				tmpOffsetZ += BOX_OFFSET_X;

			} break; // case 1

			case 2: {

				tmpOffsetX += BOX_OFFSET_X;

			} break; // case 2

			case 3: {

				tmpOffsetZ -= BOX_OFFSET_X;

			} break; // case 3

		} // switch

		if (isDown) {
			PhysicsAPI.setAnimatedBodyPosition(mIndex, mX + tmpOffsetX, mY - BOX_DIM_Y, mZ + tmpOffsetZ);
		} else {
			PhysicsAPI.setAnimatedBodyPosition(mIndex, mX + tmpOffsetX, mY, mZ + tmpOffsetZ);
		}
	}

	private void switchState( int newState ) {
		mState = newState;
		mTimer = 0;
	}

	@Override
	public void addToBackgroundSceneManager( DC3DSceneManager bgSceneManager ) {

		// The main node's transform is translate, then quarter-turn rotation about Y (0.25 per
		// rotation step), then world scale. It is built only once here.
		mSceneNodeMain = bgSceneManager.addNode();
		mSceneNodeMain.attachMesh(smMesh);

		mSceneNodeMain.getTransform().postTranslateFast(mX, mY, mZ);

		if (mRotation > 0) {
			mSceneNodeMain.getTransform().postRotate(0.25f * mRotation, 0.0f, 1.0f, 0.0f);
		}

		mSceneNodeMain.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);

		setBoundingSphere(mSceneNodeMain);

		mSceneNodeMain.setDrawingOrder(1);

		// Only the mesh and drawing order are set on the jaw node here. render rebuilds its
		// transform every frame.
		mSceneNodeSecondary = bgSceneManager.addNode();
		mSceneNodeSecondary.attachMesh(smMovingPartMesh);
		mSceneNodeSecondary.setDrawingOrder(1);
	}

	@Override
	public void fixAlpha() {

		// Copies the main node's drawing order and color settings onto the jaw node so the two
		// parts look the same. It needs addToBackgroundSceneManager to have created both nodes
		// first.
		mSceneNodeSecondary.setDrawingOrder(mSceneNodeMain.getDrawingOrder());
		mSceneNodeSecondary.setColor(mSceneNodeMain.getColor());
		mSceneNodeSecondary.setColorEnabled(mSceneNodeMain.getColorEnabled());
	}

	@Override
	public void render( Engine3D engine3d ) {

		mSceneNodeSecondary.getTransform().setIdentity();

		// The jaw sits lowest when open and highest when closed. For example, with MAX_EVEVATION =
		// 20S, elevation 0 gives an offset of -21S, and full elevation gives -S.
		float yOffset = getElevation() - MAX_EVEVATION - GameEngine.WORLD_SCALE * 1.0f; // PIVOT

		mSceneNodeSecondary.getTransform().postTranslateFast(mX, mY + yOffset, mZ);

		if (mRotation > 0) {
			mSceneNodeSecondary.getTransform().postRotate(0.25f * mRotation, 0.0f, 1.0f, 0.0f);
		}

		mSceneNodeSecondary.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);

		// The rest-height sphere is moved by the same yOffset as the mesh, so culling follows the
		// jaw without another pass over the mesh.
		mSceneNodeSecondary.setBoundingSphere(mMovingPartBoundingX, mMovingPartBoundingY + yOffset, mMovingPartBoundingZ, mMovingPartBoundingRadius);
	}

	private void calculateMovingPartBoundingSphere() {

		// Engine3D.mTempTransform and mTempBounds are shared scratch objects, so their results are
		// copied out right away. The transform order matches render with a yOffset of 0.
		Engine3D.mTempTransform.setIdentity();

		Engine3D.mTempTransform.postTranslateFast(mX, mY, mZ);

		if (mRotation > 0) {
			Engine3D.mTempTransform.postRotate(0.25f * mRotation, 0.0f, 1.0f, 0.0f);
		}

		Engine3D.mTempTransform.postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);

		Engine3D.mTempBounds.calculateFromMesh(smMovingPartMesh, Engine3D.mTempTransform);
		mMovingPartBoundingX = Engine3D.mTempBounds.mX;
		mMovingPartBoundingY = Engine3D.mTempBounds.mY;
		mMovingPartBoundingZ = Engine3D.mTempBounds.mZ;
		mMovingPartBoundingRadius = Engine3D.mTempBounds.mRadius;
	}

	/**
	 * OPEN falls through to 0. CLOSING rises linearly from 0 to MAX_EVEVATION over 200 ms, and
	 * OPENING falls back over 500 ms. For example, CLOSING at 50 ms gives MAX_EVEVATION * 50 /
	 * 200, a quarter of the maximum.
	 */
	private float getElevation() {

		float ret = 0.0f;

		switch ( mState ) {

			case STATE_OPENING: {

				ret = MAX_EVEVATION - MAX_EVEVATION * mTimer / STATE_OPENING_DURATION;

			} break; // case STATE_OPENING

			case STATE_CLOSED: {

				ret = MAX_EVEVATION;

			} break; // case STATE_CLOSED

			case STATE_CLOSING: {

				ret = MAX_EVEVATION * mTimer / STATE_CLOSING_DURATION;

			} break; // case STATE_CLOSING

		} // switch

		return ret;
	}

	@Override
	public void reset() {

		// state
		switchState(STATE_OPEN);
		// isOpen and the sunk box are set together so that update, which sees elevation 0 in OPEN,
		// makes no change until CLOSING passes halfway.
		isOpen = true;
		setBox(true);
	}

	@Override
	public DC3DMesh getMesh() {
		return smMesh;
	}

	@Override
	public DC3DMesh getCollisionMesh() {
		return smCollisionMesh;
	}

	/**
	 * These are written by every call to isInIllegalArea and read back through getCorrectionX and
	 * getCorrectionZ.
	 */
	private float mCorrectionX;
	private float mCorrectionZ;
	private float mAreaX;
	private float mAreaZ;
	private float mAreaSizeX;
	private float mAreaSizeZ;
	private int mIndex;
	private boolean isOpen;

	@Override
	public boolean isInIllegalArea( float x, float y, float z ) {

		boolean ret = false;

		mCorrectionX = 0;
		mCorrectionZ = 0;

		// Both bounds are inclusive. A point outside returns false with both corrections left at
		// 0.
		if ( x >= mAreaX && x <= mAreaX + mAreaSizeX ) {
			if ( z >= mAreaZ && z <= mAreaZ + mAreaSizeZ ) {

				ret = true;

				float correctionX = x - mAreaX;
				float correctionZ = z - mAreaZ;

				switch ( mRotation ) {

					case 0: {

						// Rotation 0 has its front edge at mAreaX. Take x = mX - 40S: the offset
						// is 30S, below the threshold of 40S, so the correction is -30S, onto the
						// front edge. Take x = mX: the offset is 70S, so the correction is 160S -
						// 70S = 90S, onto the back edge at mX + 90S.
						if ( correctionX >= THRESHOLD_LINE_POSITION ) {
							mCorrectionX = FRONT_SIZE + BACK_SIZE - correctionX;
						} else {
							mCorrectionX = -correctionX;
						}

					} break; // case 0

					case 1: {

						// For rotations 1 and 2 the front edge is at the far end of the area, so
						// the threshold is mirrored to FRONT_SIZE + BACK_SIZE -
						// THRESHOLD_LINE_POSITION.
						if ( correctionZ >= FRONT_SIZE + BACK_SIZE - THRESHOLD_LINE_POSITION) {
							mCorrectionZ = FRONT_SIZE + BACK_SIZE - correctionZ;
						} else {
							mCorrectionZ = -correctionZ;
						}

					} break; // case 1

					case 2: {

						if ( correctionX >= FRONT_SIZE + BACK_SIZE - THRESHOLD_LINE_POSITION ) {
							mCorrectionX = FRONT_SIZE + BACK_SIZE - correctionX;
						} else {
							mCorrectionX = -correctionX;
						}


					} break; // case 2

					case 3: {

						if ( correctionZ >= THRESHOLD_LINE_POSITION ) {
							mCorrectionZ = FRONT_SIZE + BACK_SIZE - correctionZ;
						} else {
							mCorrectionZ = -correctionZ;
						}

					} break; // case 3

				} // switch
			}
		}

		return ret;
	}

	@Override
	public float getCorrectionX() {
		return mCorrectionX;
	}

	@Override
	public float getCorrectionZ() {
		return mCorrectionZ;
	}
}
