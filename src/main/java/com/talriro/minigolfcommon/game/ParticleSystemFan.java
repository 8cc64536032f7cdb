/*
 * Draws wind streaks for a fan. The orientation picks one of four horizontal flow directions, and
 * particles spawn in a band 3 to 9 units above the origin, then slide along that flow while
 * fading. render replaces the base drawing, adding one scene node per live particle and turning
 * each 20-by-2 streak to lie along its flow.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ParticleSystemFan extends ParticleSystem
{
	public ParticleSystemFan(DC3DSceneManager sceneManager, DC3DMesh shape, int orientation)
	{
		super(sceneManager, shape, 20, -1, -1);

		// Holds the orientation 0 to 3 that both initialize and render branch on.
		mRotation = orientation;
	}

	@Override
	protected void initialize(int i)
	{
		Particle particle = mParticles[i];

		particle.mCurrentLifeTime = (int) getRandom(2000, 2000);

		particle.originY = smOriginY + getRandom(3.0f, 9.0f);

		float dx = 0;
		float dy = 0;
		float dz = 0;

		// 0 flows +X, 1 flows −Z, 2 flows −X and 3 flows +Z. The band spans 6 units across the
		// flow and 1 unit along it. Any other value leaves the direction at zero and keeps the
		// particle's earlier originX and originZ.
		switch(mRotation)
		{
			case 0:
				dx = 1;
				particle.originX = smOriginX + getRandom(-0.5f, 0.5f);
				particle.originZ = smOriginZ + getRandom(-3.0f, 3.0f);
				break;
			case 1:
				dz = -1;
				particle.originX = smOriginX + getRandom(-3.0f, 3.0f);
				particle.originZ = smOriginZ + getRandom(-0.5f, 0.5f);
				break;
			case 2:
				dx = -1;
				particle.originX = smOriginX + getRandom(-0.5f, 0.5f);
				particle.originZ = smOriginZ + getRandom(-3.0f, 3.0f);
				break;
			case 3:
				dz = 1;
				particle.originX = smOriginX + getRandom(-3.0f, 3.0f);
				particle.originZ = smOriginZ + getRandom(-0.5f, 0.5f);
				break;
		}

		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		float velocity = getRandom(0.016f, 0.011f);
		particle.mVelocityX = dx * velocity;
		particle.mVelocityY = dy * velocity;
		particle.mVelocityZ = dz * velocity;

		float scaleX = getRandom(20, 20);
		float scaleY = getRandom(2, 2);
		particle.mScaleX = scaleX; particle.mScaleY = scaleY;

		particle.mColorR = getRandom(1, 1);
		particle.mColorG = getRandom(1, 1);
		particle.mColorB = getRandom(1, 1);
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
		
		// Alpha falls 0.0005 per unit, reaching 0 exactly when the 2000 lifetime ends.
		particle.mAlpha += -0.0005f * delta;
		
		particle.mAlpha = Math.min(1, Math.max(0, particle.mAlpha));
		
		particle.mCurrentLifeTime -= delta;
		
	}
	
	public void render()
	{
		final int numParticles = mMaxNumParticles;
		int effect = getEffect();
		for (int i = 0; i < numParticles; i++)
		{
			Particle particle = mParticles[i];
			// render		
			if(particle.mCurrentLifeTime > 0)
			{
				DC3DSceneNode node = mSceneManager.addNode();	
				node.attachMesh(mShape);
				node.setEffect(effect);
				node.setColorEnabled(true);

				final float sizeX = particle.mScaleX;
				final float sizeY = particle.mScaleY;

				final int a = (int) (particle.mAlpha * 255);
				final int r = (int) (particle.mColorR * 255);
				final int g = (int) (particle.mColorG * 255);
				final int b = (int) (particle.mColorB * 255);

				// Packs the colour as ARGB in one int: opaque white gives 0xFFFFFFFF, and alpha
				// 0.5 gives a top byte of 127.
				node.setColor(r << 16 | g << 8 | b | (a << 24));
				float[] mtx = node.getTransform().getMatrix();

				// For Z flow, local X maps onto −Z and local Z onto X, a quarter turn about Y, so
				// the long side follows the motion. X flow only needs scaling.
				if(mRotation == 1 || mRotation == 3)
				{
					mtx[0]  =  0 ; 			mtx[2]  = - sizeX;  	mtx[5]  =  sizeY;  		mtx[8]  = 1;		mtx[10] = 0;

				}
				else
				{
					mtx[0]  = sizeX;
					mtx[5]  = sizeY;
				}
				
				mtx[12] = particle.mX;
				mtx[13] = particle.mY;
				mtx[14] = particle.mZ;
			}
		}
	}

    private int mRotation;

    protected int getEffect()
    {
    	return 6;
    }

}
