/*
 * Leaves a fading trail behind the ball. Each particle spawns at the current origin, drifts slowly
 * upward and turns transparent. Callers toggle emission with setEnabled and move the spawn point
 * with setOrigin; update then sets the rate and hands over to the base ParticleSystem.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemBallTrail extends ParticleSystem
{

	public ParticleSystemBallTrail(DC3DSceneManager sceneManager, DC3DMesh shape)
	{
		super(sceneManager, shape, 30, -1, -1);
	}
	
	@Override
	protected void initialize(int i)
	{
		Particle particle = mParticles[i];
	
		particle.originX = smOriginX;
		particle.originY = smOriginY;
		particle.originZ = smOriginZ;
		
		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;
		
		particle.mVelocityX = 0;
		particle.mVelocityY = 0.001f;
		particle.mVelocityZ = 0;
					
		particle.mScaleX = 2.6f; particle.mScaleY = 2.6f;
		particle.mAlpha = 1;
		particle.mCurrentLifeTime = PARTICLE_LIFE;
	}

	protected void updateParticle(int delta, int i)
	{
		Particle particle = mParticles[i];
		// Alpha falls 0.0007 per unit, so when the 1200 lifetime ends it is about 0.16, and the
		// particle has risen 1.2 units.
		particle.mAlpha += -0.0007 * delta;
		particle.mAlpha = Math.min(1, Math.max(0, particle.mAlpha));
		
		particle.mX += particle.mVelocityX * delta;
		particle.mY += particle.mVelocityY * delta;
		particle.mZ += particle.mVelocityZ * delta;
		
		particle.mCurrentLifeTime -= delta;
	}

    public void update(int delta)
    {
    	if(mEnabled)
    	{
    		mEmissionRate = 12;
    	}
    	else
    	{
    		mEmissionRate = 0;
    	}

    	super.update(delta);
    }
    
    public void setEnabled(boolean enabled)
    {
    	mEnabled = enabled;
    }
    
    public boolean getEnabled()
    {
    	return mEnabled;
    }
	
	public void setOrigin(float x, float y, float z)
	{
		smOriginX = x;
		smOriginY = y;
		smOriginZ = z;
	}
	
	private final static int PARTICLE_LIFE = 1200;
	/**
	 * These are static, so setOrigin on any instance moves the spawn point of every
	 * ParticleSystemBallTrail.
	 */
	private static float smOriginX;
	private static float smOriginY;
	private static float smOriginZ;
	protected boolean mEnabled;

}
