/*
 * Bursts a dust cloud. Particles spawn within half a unit of the origin on each axis and fly out
 * in a random cone around a diagonal up-and-forward line, growing and fading as they go. update
 * sets a high emission rate while enabled and delegates to the base ParticleSystem.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemDustCloud extends ParticleSystem
{
	public ParticleSystemDustCloud(DC3DSceneManager sceneManager, DC3DMesh shape)
	{
		super(sceneManager, shape, 8, -1, 8);
	}

	@Override
	protected void initialize(int i)
	{
		Particle particle = mParticles[i];

		particle.mCurrentLifeTime = (int) getRandom(3000, 3000);

		particle.originX = smOriginX + getRandom(-0.5f, 0.5f);
		particle.originY = smOriginY + getRandom(-0.5f, 0.5f);
		particle.originZ = smOriginZ + getRandom(-0.5f, 0.5f);

		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		// (0, 0.707, 0.707) points 45 degrees between +Y and +Z and forms the centre line of the
		// cone.
		float dx = 0;
		float dy = (float) (0.7071067811865475);
		float dz = (float) (0.7071067811865475);

		// axis perpendicular to the emission direction
		float ltx = (float) -(0.0);
		float lty = (float) 0.7071067811865475;
		float ltz = (float) -(0.7071067811865476);

		// The first rotation spins the perpendicular axis around the centre line by a random
		// amount. The second tilts the centre line about that axis by up to a sixth. mTransform
		// and mVec are scratch state that each call overwrites.
		float randomVel1 = getRandom(0, (float) (1.0 / 1.0));
		float randomVel2 = getRandom(-(float) (1.0 / 6.0), (float) (1.0 / 6.0));

		mTransform.setIdentity();
		mTransform.postRotate(randomVel1, dx, dy, dz);
		mVec.set(ltx, lty, ltz, 1);
		mTransform.transform(mVec);

		mTransform.setIdentity();
		mTransform.postRotate(randomVel2, mVec.x, mVec.y, mVec.z);
		mVec.set(dx, dy, dz, 1);
		mTransform.transform(mVec);

		dx = mVec.x; dy = mVec.y; dz = mVec.z;

		// Renormalizing means the speed comes only from the 0.005 to 0.01 factor below.
		float len = 1 / (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		dx *= len; dy *= len; dz *= len;

		float velocity = getRandom(0.005f, 0.01f);

		particle.mVelocityX = dx * velocity;
		particle.mVelocityY = dy * velocity;
		particle.mVelocityZ = dz * velocity;

		float scale = getRandom(1, 3);
		particle.mScaleX = scale; particle.mScaleY = scale;
                
		particle.mRotation = getRandom(0, (float) (2 * Math.PI));
		particle.mColorR = getRandom(0.9f, 0.9f);
		particle.mColorG = getRandom(1, 1);
		particle.mColorB = getRandom(0.8f, 0.8f);
		particle.mAlpha = getRandom(1, 1);
	}

	protected void updateParticle(int delta, int i)
	{
		Particle particle = mParticles[i];
		particle.mX += particle.mVelocityX * delta;
		particle.mY += particle.mVelocityY * delta;
		particle.mZ += particle.mVelocityZ * delta;

		// Scale grows 0.008 per unit, adding 10 by the time alpha (falling 0.0008 per unit)
		// reaches 0 at 1250, well before the 3000 lifetime ends.
		particle.mScaleX += delta * 0.0080f;
		particle.mScaleY += delta * 0.0080f;
		// Spin advances a fixed amount per call, whatever delta is.
		particle.mRotation += 0.00020000001f;

		if(particle.mRotation > (float) (2 * Math.PI))
		{
			particle.mRotation -= (float) (2 * Math.PI);
		}

		particle.mAlpha += -0.0008f * delta;

		particle.mAlpha = Math.min(1, Math.max(0, particle.mAlpha));

		particle.mCurrentLifeTime -= delta;
	}

    public void update(int delta)
    {
    	if(mEnabled)
    	{
    		mEmissionRate = 100;
    	}
    	else
    	{
    		mEmissionRate = 0;
    	}

    	super.update(delta);
    }
}
