/*
 * Emits a ring of eight fading, spinning stars from a 2D origin and paints them through GraphicsGL
 * in draw, since the constructor passes no scene manager or mesh. The count limit of 8 means each
 * ring is emitted once, until restartCounters is called.
 */
package com.talriro.minigolfcommon.game;

public class ParticleSystem2DStars extends ParticleSystem {

	private static final int NUMBER_OF_PARTICLES = 8;
	private float mEmitionRotation;

	public ParticleSystem2DStars(  ) {

		super( null, null, NUMBER_OF_PARTICLES, -1, NUMBER_OF_PARTICLES );
	}

	@Override
	public void update( int msSinceLastFrame ) {

		if ( mEnabled ) {
			// At 100 per second, one star is owed every 10 ms while enabled.
			mEmissionRate = 100.0f;
		} else {
			mEmissionRate = 0.0f;
		}

		super.update( msSinceLastFrame );
	}

	@Override
	protected void updateParticle( int msSinceLastFrame, int particleIndex ) {

		Particle p = mParticles[particleIndex];

		p.mX += p.mVelocityX * msSinceLastFrame;
		p.mY += p.mVelocityY * msSinceLastFrame;

		// Alpha falls by 0.001 per ms, reaching 0 after 1000 ms of the particle's 2000 ms life.
		p.mAlpha += -0.001f * msSinceLastFrame;
		p.mAlpha = Math.min( 1.0f, Math.max( 0.0f, p.mAlpha ) );

		p.mCurrentLifeTime -= msSinceLastFrame;

		// The spin is a fixed 0.03 per update call, regardless of frame time.
		p.mRotation -= 0.03f;
	}

	@Override
	protected void initialize( int particleIndex ) {

		Particle p = mParticles[particleIndex];

		p.mCurrentLifeTime = 2000;

		p.originX = smOriginX;
		p.originY = smOriginY;

		p.mX = p.originX;
		p.mY = p.originY;

		float val = mEmitionRotation;

		// Each particle is emitted an eighth of a full turn after the previous one
		mEmitionRotation += 0.7853982f;

		float dX = (float) Math.sin(val);
		float dY = (float) Math.cos(val);
		float radius = 0.3f;
		p.mVelocityX = dX * radius;
		p.mVelocityY = dY * radius;

		p.mAlpha = 1;

		p.mRotation = getRandom(0, 1);
	}

	public void draw( GraphicsGL g ) {

		int totalParticles = mMaxNumParticles;

		SpriteObject spr = ResourceManager.getAnimation(116);

		for ( int i = 0; i < totalParticles; i++ ) {

			Particle p = mParticles[i];

			if ( p.mCurrentLifeTime > 0 ) {

				g.setAlpha(p.mAlpha);

				// Pivoting at the particle's own position makes each sprite spin in place.
				g.setPivotPoint( (int) p.mX, (int) p.mY );
				g.setRotation(p.mRotation);

				spr.draw( g, (int) p.mX, (int) p.mY );

			}
		}

		// Restores pivot, rotation and alpha so that later drawing with g is unaffected.
		g.setPivotPoint(0, 0);
		g.setRotation(0.0f);
		g.setAlpha(1.0f);
	}

	@Override
	public void reset() {
		// Restarts the ring direction at 0. This does not call restartCounters, so a reset alone
		// does not allow new emission once 8 stars have been emitted.
		mEmitionRotation = 0;
		super.reset();
	}
}
