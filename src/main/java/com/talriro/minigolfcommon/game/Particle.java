/*
 * Holds the mutable state of one pooled particle: position, velocity, 2D scale, color, alpha,
 * rotation and lifetime. reset returns it to a white, opaque, unit-scale, unrotated particle at
 * the origin with no velocity.
 */
package com.talriro.minigolfcommon.game;

public class Particle {

	public float mX;
	public float mY;
	public float mZ;

	public float mScaleX;
	public float mScaleY;


	public float mVelocityX;
	public float mVelocityY;
	public float mVelocityZ;

	/**
	 * A particle is treated as alive only while mCurrentLifeTime is above 0. reset sets it to 0,
	 * which makes the particle a free slot.
	 */
	public int mCurrentLifeTime;
	public int mTotalLifeTime;

	public float mColorR;
	public float mColorG;
	public float mColorB;
	public float mAlpha;

	public float originX;
	public float originY;
	public float originZ;

	public float mRotation;

	public Particle() {
		reset();
	}

	/**
	 * originX, originY and originZ are not cleared here; they keep whatever an emitter last wrote.
	 */
	public void reset() {

		mX = 0;
		mY = 0;
		mZ = 0;

		mVelocityX = 0;
		mVelocityY = 0;
		mVelocityZ = 0;

		mScaleX	= 1.0f;
		mScaleY	= 1.0f;

		mColorR = 1.0f;
		mColorG = 1.0f;
		mColorB = 1.0f;
		mAlpha = 1.0f;

		mCurrentLifeTime = 0;
		mTotalLifeTime = 0;

		mRotation = 0.0f;
	}
}
