/*
 * Runs a fixed pool of particles with rate-based emission and draws live ones as camera-facing
 * quads. update first lets the subclass hook updateParticle age every live particle, then stops
 * emitting once an optional time or count limit is reached, and otherwise turns the emission rate
 * into whole particles that initialize places into free slots. Subclasses must lower
 * mCurrentLifeTime in updateParticle, because a slot is reused only once that value is 0 or below.
 * render adds one scene node per live particle, each colored and billboarded.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;
import com.talriro.minigolfcommon.engine3D.DC3DVec4f;

public abstract class ParticleSystem {
	protected DC3DMesh mShape;

	/**
	 * Set through setOrigin and read by subclasses when they initialize a particle.
	 */
	protected float  smOriginX;
	protected float  smOriginY;
	protected float  smOriginZ;
	protected int    mTotalEmittedParticles;
	/**
	 * The base class never reads this; subclasses decide what it controls.
	 */
	protected boolean mEnabled;

	protected DC3DSceneManager mSceneManager;

	protected Particle[] mParticles;
	protected int   mTimeElapsed;
	protected float  mEmissionRate; // particles per second
	/**
	 * The fractional carry of emission owed from earlier frames.
	 */
	protected float  mParticlesToEmit;
	protected int   mMaxNumParticles;
	protected int   mTotalParticleSystemTime;
	protected int   mTotalParticles;
	protected int   mLoopCount;

	DC3DTransform mTransform = new DC3DTransform();
	DC3DVec4f mVec = new DC3DVec4f();

	public ParticleSystem( DC3DSceneManager sceneManager, DC3DMesh shape, int numParticles ) {
		constructParticleSystem(sceneManager, shape, numParticles, -1, -1);
	}

	public ParticleSystem( DC3DSceneManager sceneManager, DC3DMesh shape, int maxNumParticles, int totalParticleSystemTime ) {
		constructParticleSystem(sceneManager, shape, maxNumParticles, totalParticleSystemTime, -1);
	}

	public ParticleSystem( DC3DSceneManager sceneManager, DC3DMesh shape, int maxNumParticles, int totalParticleSystemTime, int totalParticles ) {
		constructParticleSystem(sceneManager, shape, maxNumParticles, totalParticleSystemTime, totalParticles);
	}

	private void constructParticleSystem( DC3DSceneManager sceneManager, DC3DMesh shape, int maxNumParticles, int totalParticleSystemTime, int totalParticles ) {

		mSceneManager = sceneManager;
		mShape = shape;

		mMaxNumParticles = maxNumParticles;
		// A limit of -1 passed for time or total count turns that limit off, because update checks
		// it only when it is above 0.
		mParticles = new Particle[ mMaxNumParticles ];

		mTotalParticleSystemTime = totalParticleSystemTime;
		mTotalParticles = totalParticles;
		mTotalEmittedParticles = 0;
		mTimeElapsed = 0;

		reset();
	}

	public void startParticleBatchDrawing() {}
	

	public void setMesh( DC3DMesh mesh ) {
		mShape = mesh;
	}

	public DC3DMesh getMesh() {
		return mShape;
	}

	public void reset() {
		reset( 0, mMaxNumParticles );
	}

	public void reset( int firstParticleIndex, int endParticleIndex ) {

		for ( int i = firstParticleIndex; i < endParticleIndex; i++ ) {

			// The first reset allocates every slot, so later loops can index mParticles without
			// null checks.
			if ( mParticles[i] == null ) {
				mParticles[i] = new Particle();
			} else {
				mParticles[i].reset();
			}
		}
	}

	public void update( int msSinceLastFrame ) {

		mTimeElapsed += msSinceLastFrame;

		for ( int i=0; i < mMaxNumParticles; i++ ) {
			if ( mParticles[i].mCurrentLifeTime > 0 ) {
				updateParticle( msSinceLastFrame, i );
			}
		}

		// Live particles keep being updated after either limit is hit; only emission stops.
		if ( mTotalParticleSystemTime > 0 && mTimeElapsed > mTotalParticleSystemTime ) {
			return;
		}

		if ( mTotalParticles > 0 && ( mTotalEmittedParticles > mTotalParticles - 1 ) ) {
			return;
		}

		// Example: at 100 particles per second and 16 ms, this adds 1.6, so one particle is
		// emitted and 0.6 carries over. The next 16 ms frame then owes 2.2 and emits two.
		mParticlesToEmit += ( 1/1000.0f ) * mEmissionRate * msSinceLastFrame;

		if ( mParticlesToEmit < 1 ) {
			return;
		}

		for ( int i=0; i < mMaxNumParticles; i++ ) {

			// If no slot is free, the owed amount is kept and grows until slots free up.
			if ( mParticles[i].mCurrentLifeTime <= 0 ) {
					mParticlesToEmit--;
					mTotalEmittedParticles++;

					initialize( i );

					if ( mParticlesToEmit < 1 ) {
						return;
					}
				}
		}
	}

	/**
	 * Lets a time- or count-limited system emit again. Particles already alive are untouched.
	 */
	public void restartCounters() {
		mTotalEmittedParticles = 0;
		mTimeElapsed = 0;
		mParticlesToEmit = 0;
	}

	public void setOrigin( float x, float y, float z ) {
		smOriginX = x;
		smOriginY = y;
		smOriginZ = z;
	}

	protected void initialize( int particleIndex ) {}

	protected float getRandom( float min, float max ) {
		// Scales Utils.randf() by the width of the range and shifts it by min. For example, 0.5
		// over 0 to 1 gives 0.5.
		return Utils.randf() * ( max - min ) + min;
	}

	protected void updateParticle( int msSinceLastFrame, int particleIndex ) {}

	public void render(  ) {

		int totalParticles = mMaxNumParticles;
		float[] camTransform = mSceneManager.getCamera().getCameraTransform();
		int effect = getEffect();

		for ( int i = 0; i < totalParticles; i++ ) {

			Particle p = mParticles[i];
			if ( p.mCurrentLifeTime > 0 ) {

				DC3DSceneNode tmpNode = mSceneManager.addNode();
				tmpNode.attachMesh(mShape);

				tmpNode.setEffect(effect);

				tmpNode.setColorEnabled(true);

				float scalex = p.mScaleX;
				float scaley = p.mScaleY;

				// Packs the color as ARGB with 8 bits per channel. For example, an alpha of 0.5
				// becomes 127 in the top byte.
				int alpha = (int) ( p.mAlpha * 255 );
				int r = (int) ( p.mColorR * 255 );
				int g = (int) ( p.mColorG * 255 );
				int b = (int) ( p.mColorB * 255 );

				tmpNode.setColor( ( alpha << 24 ) | ( r << 16 ) | ( g << 8 ) | ( b ) );

				// Billboard: orient the particle towards the camera
				float[] m = tmpNode.getTransform().getMatrix();

				// The camera matrix entries 2, 6 and 10 become the node's Z axis, and entries 0,
				// 4, 8 and 1, 5, 9 become its X and Y axes. This keeps the quad facing the camera.
				m[8] = camTransform[2];
				m[9] = camTransform[6];
				m[10] =camTransform[10];

				m[12] = p.mX;
				m[13] = p.mY;
				m[14] = p.mZ;

				// Near-zero rotations skip the trigonometry. Otherwise the X and Y axes are turned
				// by mRotation within the camera plane, then scaled.
				if(Math.abs(p.mRotation) < 0.00001f)
				{
					m[0] = camTransform[0] * scalex;
					m[1] = camTransform[4] * scalex;
					m[2] = camTransform[8] * scalex;

					m[4] = camTransform[1] * scaley;
					m[5] = camTransform[5] * scaley;
					m[6] = camTransform[9] * scaley;
				}
				else
				{
					float cosVal = (float)Math.cos(p.mRotation);
					float sinVal = (float)Math.sin(p.mRotation);

					m[0] = (camTransform[0] * cosVal + camTransform[1] * sinVal) * scalex;
					m[1] = (camTransform[4] * cosVal + camTransform[5] * sinVal) * scalex;
					m[2] = (camTransform[8] * cosVal + camTransform[9] * sinVal) * scalex;

					m[4] = (camTransform[0] * -sinVal + camTransform[1] * cosVal) * scaley;
					m[5] = (camTransform[4] * -sinVal + camTransform[5] * cosVal) * scaley;
					m[6] = (camTransform[8] * -sinVal + camTransform[9] * cosVal) * scaley;
				}

			}
		}
	}

	public Particle[] getParticles() {
		return mParticles;
	}

	public void setEnabled( boolean toggle ) {
		mEnabled = toggle;
	}

	public boolean getEnabled() {
		return mEnabled;
	}

	/**
	 * Subclasses can override this effect id. It is applied to every particle node in render.
	 */
	protected int getEffect() {
		return 4;
	}
}
