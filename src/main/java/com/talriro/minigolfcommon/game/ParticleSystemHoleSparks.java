/*
 * Emits yellow sparks that spiral outward around points near the emitter origin while rising
 * straight up and fading out. update() sets the emission rate from the enabled flag and passes the
 * step to ParticleSystem.update. updateParticle() moves each spark and places it on a circle whose
 * radius grows with age, and initialize() respawns a spark with fixed lifetime, speed, size and
 * colour.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemHoleSparks extends ParticleSystem
{
	public ParticleSystemHoleSparks(DC3DSceneManager sceneManager , DC3DMesh shape)
	{
            super(sceneManager , shape , 40 , -1 , -1);
	}
	
	public void update(int deltaTime) 
	{        		
            // A rate of 8 is used while enabled and 0 when disabled, so no new sparks appear but
            // existing ones still move.
            if(mEnabled)
            {
                mEmissionRate = 8.0f;
            }
            else
            {
                mEmissionRate = 0.0f;             
            }
            super.update(deltaTime);
	}
	
	protected void updateParticle(int deltaTime , int particleIdx)
	{
            Particle p = mParticles[particleIdx];
            p.mX += p.mVelocityX * deltaTime;
            p.mY += p.mVelocityY * deltaTime;
            p.mZ += p.mVelocityZ * deltaTime;	
            
            // The angle in radians comes from the remaining lifetime and the radius grows with
            // age; after 1000 of 3000 units the radius is 5 × 0.3 = 1.5 around the origin.
            final float mod = mParticles[particleIdx].mCurrentLifeTime * 0.01f;			
            final float radScale = 0.0003f * (mParticles[particleIdx].mTotalLifeTime - mParticles[particleIdx].mCurrentLifeTime);
            // X and Z are overwritten here, so the velocity step above only affects Y in the end.
            mParticles[particleIdx].mX = mParticles[particleIdx].originX + 5f * (float)Math.cos(mod) * radScale;
            mParticles[particleIdx].mZ = mParticles[particleIdx].originZ + 5f * (float)Math.sin(mod) * radScale;
		
            // Alpha drops 0.0003 per unit and is clamped to 0..1, reaching 0.1 at the end of a
            // 3000-unit life.
            p.mAlpha += -0.0003f * deltaTime;			
            p.mAlpha = Math.min(1.0f, Math.max(0.0f, p.mAlpha));
          
            p.mCurrentLifeTime -= deltaTime;
	}		
	
	protected void initialize(int particleIdx)
	{
            Particle p = mParticles[particleIdx];

            p.mCurrentLifeTime = (int)getRandom(3000 , 3000);

            // Sparks start anywhere in a 20 by 20 square around the origin, at the origin's
            // height.
            p.originX = smOriginX + getRandom(-10f, 10f);
            p.originY = smOriginY + getRandom(-0.0f, 0.0f);
            p.originZ = smOriginZ + getRandom(-10f, 10f);

            p.mX = p.originX;
            p.mY = p.originY;
            p.mZ = p.originZ;

            //### Straight up, no cone spread
            final float dirX = 0.0f;
            final float dirY = 1.0f;
            final float dirZ = 0.0f;
            final float perpX = -0.0f;
            final float perpY = 0.0f;
            final float perpZ = -1.0f;	

            final float rot1 = getRandom(0.0f , 1.0f);
            // With no tilt the direction stays straight up, so the velocity is (0, 0.015, 0) and a
            // spark rises 45 units over its life.
            final float rot2 = getRandom(-0.0f , 0.0f);		
            mTransform.setIdentity();
            mTransform.postRotate(rot1, dirX, dirY, dirZ);
            mVec.set(perpX, perpY, perpZ, 1);
            mTransform.transform(mVec);
            mTransform.setIdentity();
            mTransform.postRotate(rot2, mVec.x, mVec.y, mVec.z);
            mVec.set(dirX, dirY, dirZ, 1);
            mTransform.transform(mVec);

            float x = mVec.x;
            float y = mVec.y;
            float z = mVec.z;
            final float magnitude = 1.0f / (float)Math.sqrt(x*x + y*y + z*z);
            x *= magnitude;
            y *= magnitude;
            z *= magnitude;

            final float velocityScale = getRandom(0.015f , 0.015f);
            p.mVelocityX = x * velocityScale;
            p.mVelocityY = y * velocityScale;
            p.mVelocityZ = z * velocityScale;

            float scale = getRandom(1.5f, 1.5f);
            p.mScaleX = scale;
            p.mScaleY = scale;

            //Yellow
            p.mColorR = getRandom(1.0f , 1.0f);
            p.mColorG = getRandom(1.0f , 1.0f);
            p.mColorB = getRandom(0.0f , 0.0f);		

            p.mAlpha = getRandom(1.0f , 1.0f);
	}

	

}
