/*
 * Drives a pop-up obstacle through a timed four-state cycle and keeps its physics box and its
 * drawn moving part in step with that cycle. update advances mTimer, switches state when the
 * current state's duration is exceeded, then derives an elevation from the state and timer. When
 * the elevation crosses half of MAX_EVEVATION, update moves the animated physics box between its
 * lowered and raised positions. loadMesh must run before any instance is built, since the
 * constructor reads the static box sizes, and addToBackgroundSceneManager must run before render,
 * which lifts the second scene node by the same elevation each frame.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectKnight extends ObjectGeneric {
	/**
	 * Durations are in the same units as the dt passed to update, so one full cycle is
	 * 2000+500+2000+200 = 4700.
	 */
	private static final int STATE_DOWN_DURATION = 2000;
	private static final int STATE_MOVING_UP_DURATION = 500;
	private static final int STATE_UP_DURATION = 2000;
	private static final int STATE_MOVING_DOWN_DURATION = 200;
	
	public static final int STATE_DOWN = 0;
	public static final int STATE_MOVING_UP = 1;
	public static final int STATE_UP = 2;
	public static final int STATE_MOVING_DOWN = 3;
	/**
	 * The constructor sets neither mState nor mTimer, so an instance starts in STATE_DOWN (0) with
	 * the timer at 0.
	 */
	private int mState;
	private int mTimer;	
	private static float MAX_EVEVATION;
	public static DC3DMesh smMesh;
	public static DC3DMesh smMovingPartMesh;
	public static DC3DMesh smCollisionMesh;
	
	private static float BOX_DIM_X, BOX_DIM_Y, BOX_DIM_Z, BOX_OFFSET_X;
	private int mIndex;
	/**
	 * Records which box position was last sent to physics, so setBox runs only when the elevation
	 * crosses the midpoint; it defaults to false, so the first update in STATE_DOWN lowers the
	 * box.
	 */
	private boolean isDown;
		protected float mMovingPartBoundingX;
		protected float mMovingPartBoundingY;
		protected float mMovingPartBoundingZ;
		protected float mMovingPartBoundingRadius;		
	public static void loadMesh() { 
		smMesh = new DC3DMesh();
		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_KNIGHT_BODY);
		smMesh.createFromFile(bytes);
		
		smMovingPartMesh = new DC3DMesh();
		bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_KNIGHT_HANDS);
		smMovingPartMesh.createFromFile(bytes);
		
		smCollisionMesh = new DC3DMesh();
		bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_KNIGHT_COLLISION_MESH);
		smCollisionMesh.createFromFile(bytes);
		
		MAX_EVEVATION = 15.0f*GameEngine.WORLD_SCALE;
		BOX_DIM_X = 5.0f*GameEngine.WORLD_SCALE;
		BOX_DIM_Y = 40.0f*GameEngine.WORLD_SCALE;
		BOX_DIM_Z = 50.0f*GameEngine.WORLD_SCALE;
		BOX_OFFSET_X = 22.0f*GameEngine.WORLD_SCALE;
	}
	
	public ObjectKnight(int idx, float x, float y, float z, int rot) {
		super(10, x, y, z, rot);
		mIndex = idx;
		// Set box
		float dimX = BOX_DIM_X;
		float dimY = BOX_DIM_Y;
		float dimZ = BOX_DIM_Z;
		// Rotations 1 and 3 turn the object sideways, so the box's X and Z extents are swapped.
		if (rot == 1 || rot == 3) {
			dimX = BOX_DIM_Z;
			dimZ = BOX_DIM_X;
		}
		PhysicsAPI.addBoxGeometryToAnimatedBody(idx, dimX, dimY, dimZ, 2);
		PhysicsAPI.setAnimatedBodyActive(idx, true);
		// Set bounding spheres
		calculateBoundingSphere();		
		calculateMovingPartBoundingSphere();
	}
	
	@Override
	public void update(int dt) {
		// Update state
		mTimer += dt;
		switch (mState) {
			case STATE_DOWN:
				// Each duration is compared with >, and switchState zeroes the timer, so any time
				// past the limit in the frame of a switch is dropped.
				if (mTimer > STATE_DOWN_DURATION) {
					switchState(STATE_MOVING_UP);
				}
			break;
			case STATE_MOVING_UP:
				if (mTimer > STATE_MOVING_UP_DURATION) {
					switchState(STATE_UP);
				}
			break;
			case STATE_UP:
				if (mTimer > STATE_UP_DURATION) {
					switchState(STATE_MOVING_DOWN);
				}
			break;
			case STATE_MOVING_DOWN:
				if (mTimer > STATE_MOVING_DOWN_DURATION) {
					switchState(STATE_DOWN);
				}
			break;
		}
		// The elevation is read after any switch, so it uses the new state and its reset timer.
		float el = getElevation();
		// The threshold is half height: moving up with mTimer 251 of 500 gives more than
		// 0.5*MAX_EVEVATION and raises the box, while moving down with mTimer 100 of 200 gives
		// exactly half and lowers it.
		if (el > 0.5f*MAX_EVEVATION && isDown) {
			setBox(false);
			isDown = false;
		} else if (el <= 0.5f*MAX_EVEVATION && !isDown) {
			setBox(true);
			isDown = true;
		} 
	}
	
	private void setBox(boolean isDown) {
		float offsetX = 0.0f;
		float offsetZ = 0.0f;
		// Shifts the box centre by BOX_OFFSET_X along the axis that matches the rotation: -X for
		// 0, +Z for 1, +X for 2, -Z for 3; any other value leaves it unshifted.
		switch(mRotation) {
        	case 0:  
        		offsetX -= BOX_OFFSET_X;
        	break;
        	case 1: offsetZ += BOX_OFFSET_X; break;
        	case 2: offsetX += BOX_OFFSET_X; break;
        	case 3: offsetZ -= BOX_OFFSET_X; break;
		}		
		// The box has only two positions, and the raised one sits BOX_DIM_Y higher.
		if (isDown) {
			PhysicsAPI.setAnimatedBodyPosition(mIndex, mX+offsetX, mY, mZ+offsetZ);
		} else {
			PhysicsAPI.setAnimatedBodyPosition(mIndex, mX+offsetX, mY+BOX_DIM_Y, mZ+offsetZ);			
		}
	}
	
	private void switchState(int newState) {
		mState = newState;
		mTimer = 0;
	}
	protected DC3DSceneNode mSceneNodeMain,mSceneNodeSecondary;
	@Override
	public void addToBackgroundSceneManager(DC3DSceneManager manager) {
		mSceneNodeMain = manager.addNode();
		mSceneNodeMain.attachMesh(smMesh);
		// This translate, rotate, scale order is repeated in render and
		// calculateMovingPartBoundingSphere, so both parts and the bounds line up.
		mSceneNodeMain.getTransform().postTranslateFast(mX, mY, mZ);
		if (mRotation > 0) {
            mSceneNodeMain.getTransform().postRotate(0.25f * mRotation, 0, 1, 0);
        }
		mSceneNodeMain.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
		setBoundingSphere(mSceneNodeMain);

		mSceneNodeMain.setDrawingOrder(1);
		// render dereferences this node without a check, so this method must run before the first
		// render.
		mSceneNodeSecondary = manager.addNode();
		mSceneNodeSecondary.attachMesh(smMovingPartMesh);
		
		mSceneNodeSecondary.setDrawingOrder(1);
	}

	@Override
	public void fixAlpha() {

		// Copies the drawing order and colour settings from the main node so both parts are drawn
		// alike; it does nothing before the nodes exist.
		if (mSceneNodeSecondary != null) {
			mSceneNodeSecondary.setDrawingOrder(mSceneNodeMain
					.getDrawingOrder());
			mSceneNodeSecondary.setColor(mSceneNodeMain.getColor());
			mSceneNodeSecondary
					.setColorEnabled(mSceneNodeMain.getColorEnabled());
		}
	
	}
	
	
	@Override
	public void render(Engine3D engine) {
		// Set moving part
		mSceneNodeSecondary.getTransform().setIdentity();
		float elev = getElevation();
		mSceneNodeSecondary.getTransform().postTranslateFast(mX, mY+elev, mZ);
		if (mRotation > 0) {
			mSceneNodeSecondary.getTransform().postRotate(0.25f*mRotation, 0, 1, 0);
		}
		mSceneNodeSecondary.getTransform().postScale(GameEngine.WORLD_SCALE,GameEngine.WORLD_SCALE,GameEngine.WORLD_SCALE);
	 	// Reuses the sphere computed at construction and only lifts its centre by the current
	 	// elevation, rather than recomputing it from the mesh.
	 	mSceneNodeSecondary.setBoundingSphere(mMovingPartBoundingX, mMovingPartBoundingY + elev,mMovingPartBoundingZ, mMovingPartBoundingRadius);
	}

    private void calculateMovingPartBoundingSphere() {
        // Works in the shared static scratch transform and bounds of Engine3D and copies the
        // results into fields right away.
        Engine3D.mTempTransform.setIdentity();
        Engine3D.mTempTransform.postTranslateFast(mX, mY, mZ);
        if (mRotation > 0) {
            Engine3D.mTempTransform.postRotate(0.25f*mRotation, 0, 1, 0);
        }
        Engine3D.mTempTransform.postScale(GameEngine.WORLD_SCALE,GameEngine.WORLD_SCALE,GameEngine.WORLD_SCALE);
        Engine3D.mTempBounds.calculateFromMesh(smMovingPartMesh,Engine3D.mTempTransform);
        mMovingPartBoundingX = Engine3D.mTempBounds.mX;
        mMovingPartBoundingY = Engine3D.mTempBounds.mY;
        mMovingPartBoundingZ = Engine3D.mTempBounds.mZ;
        mMovingPartBoundingRadius = Engine3D.mTempBounds.mRadius;
    }	
	private float getElevation() {
		float elevation;
		switch (mState) {
			case STATE_MOVING_UP:
				// The rise is linear, so mTimer 250 of 500 gives 0.5*MAX_EVEVATION; the fall is
				// faster and goes from full height to zero over 200.
				elevation = MAX_EVEVATION*(mTimer)/(float)STATE_MOVING_UP_DURATION;
			break;
			case STATE_UP:
				elevation = MAX_EVEVATION; 
			break;
			case STATE_MOVING_DOWN:
				elevation = MAX_EVEVATION-MAX_EVEVATION*(mTimer)/(float)STATE_MOVING_DOWN_DURATION; 
			break;
			// STATE_DOWN and any unknown state give zero.
			default:
				elevation = 0.0f;
			break;
		}
		return elevation;
	}

	@Override
	public void reset() {
		// Restarts the cycle at the top with the box raised, setting isDown directly instead of
		// waiting for the elevation check in update.
		switchState(STATE_UP);
		isDown = false;
		setBox(false);
	}
	@Override
	public DC3DMesh getMesh() {
		return smMesh;
	}
	@Override
	public DC3DMesh getCollisionMesh() {
		return smCollisionMesh;
	}
	public int getState() {
		return mState;
	}
}
