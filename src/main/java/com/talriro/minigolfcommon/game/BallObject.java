/*
 * Mirrors one PhysicsAPI rigid body, chosen by the index given at construction, and applies the
 * per-frame ball rules to it. updateObject reads back transform, velocity and angular momentum,
 * damps velocity by speed and by the surface flags in GameEngine, adds gravity or an escalator
 * push to the external force sum, and hands that sum to the body. It then steps a three-state
 * machine that reports STILL only after the ball has stayed slow for a whole timer period. Each
 * setter except setForce writes to the body and reads the value straight back, so the cached
 * arrays stay in step with the physics side.
 */
package com.talriro.minigolfcommon.game;

public class BallObject {

public final static int BALL_STATE_STILL = 0;
public final static int BALL_STATE_MOVING = 1;
public final static int BALL_STATE_CHECK_MOVING = 2;
/**
 * Time, in the units of deltaTime, that the ball must stay slow in BALL_STATE_CHECK_MOVING; the
 * test is > 999, so an accumulated 1000 ends the wait.
 */
private final static int CHECK_MOVING_TIMER = 1000;

// Transform is as follows:
// 4x4 Position/Orientation/Scale homogenous transform.
// Scale is applied to object space.
//
// Position is stored in the first three rows of 
// the fourth column.
//
// l_matrix[ 0], l_matrix[ 1], l_matrix[ 2], l_matrix[ 3],
// l_matrix[ 4], l_matrix[ 5], l_matrix[ 6], l_matrix[ 7],
// l_matrix[ 8], l_matrix[ 9], l_matrix[10], l_matrix[11],
// l_matrix[12], l_matrix[13], l_matrix[14], l_matrix[15],
//
// l_matrix[12], l_matrix[13] and l_matrix[14] indicate the
// position of the origin relative to the given 
// coordinate system.
private float[] mTransform = new float[16];
/**
 * Only indices 0 to 2 are read, as the x, y and z velocity; the same holds for mAngularMomentum.
 */
private float[] mVelocity = new float[16];
private	float[] mAngularMomentum = new float[16];

private float mExternalForceX; // accumulated external force, applied each update until cleared
private float mExternalForceY;
private float mExternalForceZ;

private int mIndex;
private int mPreviousBallState;
private int mBallState;
private int mCheckMovingTime;	//time since the ball has entered BALL_STATE_CHECK_MOVING

BallObject(int index) {
	setIdentity(mTransform);
	setIdentity(mVelocity);
	setIdentity(mAngularMomentum);
	setPosition(0.0f, 0.0f, 0.0f);
	setVelocity(0.0f, 0.0f, 0.0f);
	mBallState = BALL_STATE_STILL;
	mPreviousBallState = BALL_STATE_STILL;
	mIndex = index;
	mCheckMovingTime = 0;
}

/**
 * Saves the old state before switching; setState skips this step and leaves mPreviousBallState
 * unchanged.
 */
private void changeState(int newState) {
	mPreviousBallState = mBallState;
	mBallState = newState;
}

/**
 * Refreshes all three cached arrays before printing, so it also changes what getTransform,
 * getVelocity and getAngularMomentum return.
 */
public void printStuff() {
	PhysicsAPI.getRigidBodyTransform(mIndex, mTransform);
	PhysicsAPI.getRigidBodyVelocity(mIndex, mVelocity);
	PhysicsAPI.getRigidBodyAngularMomentum(mIndex, mAngularMomentum);
	System.out.println("mAngularMomentum " + mAngularMomentum[0] + " " + mAngularMomentum[1] + " " + mAngularMomentum[2]);
	
	System.out.println("Transf");
	System.out.println(mTransform[0] + " " + mTransform[1] + " " + mTransform[2] + " " + mTransform[3]);
	System.out.println(mTransform[4] + " " + mTransform[5] + " " + mTransform[6] + " " + mTransform[7]);
	System.out.println(mTransform[8] + " " + mTransform[9] + " " + mTransform[10] + " " + mTransform[11]);
	System.out.println(mTransform[12] + " " + mTransform[13] + " " + mTransform[14] + " " + mTransform[15]);
}
/**
 * Each damping step calls setVelocity, which rewrites mVelocity, so later steps and the state
 * checks see the damped speed. Example: speed 5 (squared 25, below 40) on sand becomes 5 * 0.96 *
 * 0.9 = 4.32.
 */
public void updateObject(int deltaTime) {
	PhysicsAPI.getRigidBodyTransform(mIndex, mTransform);
	PhysicsAPI.getRigidBodyVelocity(mIndex, mVelocity);
	PhysicsAPI.getRigidBodyAngularMomentum(mIndex, mAngularMomentum);
	
	float gravityForce = -15.0f;
	
	float timeScale = 1.0f;
	
	// The value is used unchanged against the 0.05 thresholds below, while linear speed is
	// compared in squared form against 2 * 2.
	float angularMomentumMag = Utils.magnitudeSquared(mAngularMomentum[0], mAngularMomentum[1], mAngularMomentum[2]);
	
	float velocityMagSquared = Utils.magnitudeSquared(mVelocity[0], mVelocity[1], mVelocity[2]);
	
	
	// General slow down mechanic
	if (velocityMagSquared < 40.0f) {
		final float SLOW_DOWN = 0.96f;
		setVelocity(mVelocity[0] * SLOW_DOWN, mVelocity[1] * SLOW_DOWN, mVelocity[2] * SLOW_DOWN);
	}
	
	
	// Gravity is added only while no collision is flagged. Because applyExternalForce accumulates,
	// every such call adds another -15 on Y until clearExternalForce resets the sum.
	if ( GameEngine.isBallColliding == false ) {
		applyExternalForce(0.0f, gravityForce, 0.0f);
	}
	
	// surface specific slow down or push
	if (GameEngine.isBallOnFirepit) {
		final float slowDown = 0.82f;
		setVelocity(mVelocity[0] * slowDown, mVelocity[1] * slowDown, mVelocity[2] * slowDown);
	}
	else if (GameEngine.isBallOnSand) {
		final float slowDown = 0.9f;
		setVelocity(mVelocity[0] * slowDown, mVelocity[1] * slowDown, mVelocity[2] * slowDown);
	}
	else if ( GameEngine.isBallOnEscalator) {
		
		// The larger horizontal component of the escalator normal picks the axes, and direction
		// takes the opposite sign of that component. Example: normal (0.6, 0.8, 0) gives direction
		// -1 and a force of (-8.8, -6.6, 0).
		if ( Math.abs(GameEngine.mBallEscalatorNormalX) > Math.abs(GameEngine.mBallEscalatorNormalZ) ) {
			float direction = 1.0f;
			if ( GameEngine.mBallEscalatorNormalX > 0.0f ) {
				direction = -1.0f;
			}
			float appliedForce = 11.0f;
			applyExternalForce(direction * appliedForce * GameEngine.mBallEscalatorNormalY, -appliedForce * GameEngine.mBallEscalatorNormalX, direction * appliedForce * GameEngine.mBallEscalatorNormalZ);
		}
		else {
			float direction = 1.0f;
			if ( GameEngine.mBallEscalatorNormalZ > 0.0f ) {
				direction = -1.0f;
			}
			float appliedForce = 11.0f;
			applyExternalForce(direction * appliedForce * GameEngine.mBallEscalatorNormalX, -appliedForce * GameEngine.mBallEscalatorNormalZ, direction * appliedForce * GameEngine.mBallEscalatorNormalY);
		}
		
	}
	
	// Passes the whole accumulated sum to the body; timeScale is 1, so the sum is unchanged.
	setForce(mExternalForceX * timeScale, mExternalForceY * timeScale, mExternalForceZ * timeScale);
	
	float speedSquared = Utils.magnitudeSquared(0.0f,  0.0f,  0.0f);
	speedSquared = Utils.magnitudeSquared(mVelocity[0], mVelocity[1], mVelocity[2]);
	
	// Moving means squared speed above 4 or angular value above 0.05. CHECK_MOVING goes back to
	// MOVING and resets its timer on any spike; a squared speed of exactly 4 triggers no change in
	// any state.
	switch (mBallState) {
	case BALL_STATE_STILL:
	if (speedSquared > 2.0f*2.0f ||  angularMomentumMag > 0.05f) {
		changeState(BALL_STATE_MOVING);
	}
	break;
	case BALL_STATE_MOVING:
	if (speedSquared < 2.0f*2.0f && angularMomentumMag < 0.05f ) {
		changeState(BALL_STATE_CHECK_MOVING);
	}
	break;
	case BALL_STATE_CHECK_MOVING:
	if (speedSquared > 2.0f*2.0f ||  angularMomentumMag > 0.05f) {
		changeState(BALL_STATE_MOVING);
		mCheckMovingTime = 0;
	}
	else {
		mCheckMovingTime += deltaTime;
		if (mCheckMovingTime > (CHECK_MOVING_TIMER-1)) {
			changeState(BALL_STATE_STILL);
			mCheckMovingTime = 0;
			
			// clean velocity and angular momentum for a real stop
			setVelocity(0.0f, 0.0f, 0.0f);
			setAngularMomentum(0.0f, 0.0f, 0.0f);
		}
	}
	break;
	}
}

/**
 * Reads the whole transform back right away, so getX, getY and getZ show the new position without
 * waiting for updateObject.
 */
public void setPosition(float x, float y, float z) {
	PhysicsAPI.setRigidBodyPosition(mIndex, x, y, z);
	PhysicsAPI.getRigidBodyTransform(mIndex, mTransform);
}
public void setVelocity(float x, float y, float z) {
	PhysicsAPI.setRigidBodyVelocity(mIndex, x, y, z);
	PhysicsAPI.getRigidBodyVelocity(mIndex, mVelocity);
}
public void setAngularMomentum(float x, float y, float z) {
	PhysicsAPI.setRigidBodyAngularMomentum(mIndex, x, y, z);
	PhysicsAPI.getRigidBodyAngularMomentum(mIndex, mAngularMomentum);
}
/**
 * Unlike the other setters, this reads nothing back; force is not cached in this class.
 */
public void setForce(float x, float y, float z) {
	PhysicsAPI.setRigidBodyForce(mIndex, x, y, z);
}
public void giveImpulse(float x, float y, float z) {
	PhysicsAPI.giveRigidBodyImpulse(mIndex, x, y, z);
}

/**
 * Updates only mTransform; velocity and angular momentum keep their last read values.
 */
public void refreshTransform() {
	PhysicsAPI.getRigidBodyTransform(mIndex, mTransform);
}

/**
 * Returns the cached translation entries 12 to 14, current as of the last read from the physics
 * body.
 */
public float getX() {
	return mTransform[12];
}
public float getY() {
	return mTransform[13];
}
public float getZ() {
	return mTransform[14];
}
/**
 * Returns the internal array itself, so any later read from the physics body changes what the
 * caller holds.
 */
public float[] getTransform() {
	return mTransform;
}
public float[] getVelocity() {
	return mVelocity;
}
public float[] getAngularMomentum() {
	return mAngularMomentum;
}

public int getState() {
	return mBallState;
}
/**
 * Does not update mPreviousBallState or reset mCheckMovingTime, unlike the transitions inside
 * updateObject.
 */
public void setState(int state) {
	mBallState = state;
}

public void clearExternalForce(){
	mExternalForceX = 0.0f;
	mExternalForceY = 0.0f;
	mExternalForceZ = 0.0f;
}

/**
 * Adds to the running sum; updateObject never clears it, so without clearExternalForce between
 * frames the forces stack.
 */
public void applyExternalForce(float excitationForceX, float excitationForceY, float excitationForceZ) {
	mExternalForceX += excitationForceX;
	mExternalForceY += excitationForceY;
	mExternalForceZ += excitationForceZ;
}

/**
 * Entries 0, 5, 10 and 15 are the diagonal of a 4x4 matrix stored as 16 floats, which is why the
 * test is i % 5 == 0.
 */
public void setIdentity(float[] m) {
	for (int i = 0; i < 16; i++) {
		m[i] = (i % 5 == 0 ? 1 : 0);
    }
}
}
