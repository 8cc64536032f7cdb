/*
 * Emits a warm plume at the ball. Each particle starts one unit above the shared origin, rises
 * straight up, shrinks, spins and shifts from white-yellow toward red. update picks the emission
 * rate from mEnabled and hands over to the base ParticleSystem, which uses initialize to spawn
 * particles and updateParticle to age them.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemBallFireTrail extends ParticleSystem
{
	public ParticleSystemBallFireTrail(DC3DSceneManager sceneManager, DC3DMesh shape)
	{
		super(sceneManager, shape, 12, -1, -1);
	}

	@Override
	protected void initialize(int i)
	{
		Particle particle = mParticles[i];

		// Equal bounds give a fixed 1200 lifetime. At 0.0059 per unit of shrink, a starting scale
		// of 4 to 5 reaches zero after about 680 to 850 units, before the life ends.
		particle.mCurrentLifeTime = (int) getRandom(1200, 1200);

		particle.originX = smOriginX + getRandom(-0f, 0);
		particle.originY = smOriginY + getRandom(-0f, 0) + 1;
		particle.originZ = smOriginZ + getRandom(-0f, 0);

		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		float dx = 0;float dy = 1;float dz = 0;
		float velocity = getRandom(0.002f, 0.0025f);
		particle.mVelocityX = dx * velocity;
		particle.mVelocityY = dy * velocity;
		particle.mVelocityZ = dz * velocity;

		float scale = getRandom(4, 5);
		particle.mScaleX = scale; particle.mScaleY = scale;

		particle.mRotation = getRandom(0, (float) (2 * Math.PI));
		particle.mColorR = getRandom(1, 1);
		particle.mColorG = getRandom(0.8f, 1);
		particle.mColorB = getRandom(0.5f, 1);
		particle.mAlpha = getRandom(1, 1);


	}

    public void update(int delta)
    {
    	if(mEnabled)
    	{
    		mEmissionRate = 10;
    	}
    	else
    	{
    		mEmissionRate = 0;
    	}

    	super.update(delta);
    }
	
	protected void updateParticle(int delta, int i)
	{
		Particle particle = mParticles[i];
		particle.mX += particle.mVelocityX * delta;
		particle.mY += particle.mVelocityY * delta;
		particle.mZ += particle.mVelocityZ * delta;
		
		particle.mScaleX = Math.max(0, particle.mScaleX - delta * 0.0059f);
		particle.mScaleY = Math.max(0, particle.mScaleY - delta * 0.0059f);
		particle.mRotation += 0.0020f * delta;

		// A single subtraction only wraps back into range when one step adds less than 2π, which
		// means delta below about 3141.
		if(particle.mRotation > (float) (2 * Math.PI))
		{
			particle.mRotation -= (float) (2 * Math.PI);
		}
		
		// Green and blue each drop 0.5 per 1000 units. Over the full life, green starting at 0.8
		// ends near 0.2, and blue starting at 0.5 clamps at 0 by 1000, which leaves red dominant.
		particle.mColorG += delta * -0.0005f;
		particle.mColorG = Math.min(1, Math.max(0, particle.mColorG));

		particle.mColorB += delta * -0.0005f;
		particle.mColorB = Math.min(1, Math.max(0, particle.mColorB));
		
		particle.mAlpha += -0.00025f * delta;
		
		particle.mAlpha = Math.min(1, Math.max(0, particle.mAlpha));
		
		particle.mCurrentLifeTime -= delta;
		
	}
	
	protected int getEffect()
	{
		return 7;
	}
}
