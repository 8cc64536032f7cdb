/*
 * Sprays up to 40 small sparks from a jittered point around the system origin. Each spark is
 * launched in a random direction tilted away from straight up, then pulled down by a constant
 * gravity term. update ties the emission rate to mEnabled. initialize builds the launch direction
 * with the shared mTransform and mVec scratch objects, and updateParticle moves, shrinks, lightens
 * and slowly fades each spark.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

/**
* Sparks for the laser hitting the playfield particle system
*/
public class ParticleSystemLaserSparks extends ParticleSystem {
/**
 * Constructor
 * @param sceneManager
 * @param shape The DC3DMesh shape for the particles
*/
public ParticleSystemLaserSparks(DC3DSceneManager sceneManager, DC3DMesh shape) {
    super (sceneManager, shape, 40, -1, -1);
}
@Override
public void update(int deltaTime) {
    if(mEnabled) {
        mEmissionRate = 30.0f;
    } else {
        mEmissionRate = 0.0f;
    }
    
    super.update(deltaTime);
}
@Override
protected void updateParticle(int deltaTime, int particleIdx) {
    Particle p = mParticles[particleIdx];

    // A constant downward acceleration of about 1e-5 per unit squared. Over 1200 units it removes
    // about 0.012 of Y velocity, comparable to the 0.01–0.02 launch speed, so sparks arc over and
    // fall.
    p.mVelocityY += deltaTime * -1.0000003e-05f;

    p.mX += p.mVelocityX * deltaTime;
    p.mY += p.mVelocityY * deltaTime;
    p.mZ += p.mVelocityZ * deltaTime;

    // Scale drops 0.0004 per unit, going 2 → 1.52 after 1200 units. Alpha below falls 1 → 0.88
    // over the same span, so sparks are still visible late in life.
    p.mScaleX += deltaTime * -0.0004f;
    p.mScaleY += deltaTime * -0.0004f;
    p.mScaleX = Math.max(0.0f, p.mScaleX);
    p.mScaleY = Math.max(0.0f, p.mScaleY);

    p.mColorG += deltaTime * 0.0007f;
    p.mColorG = Math.min(1.0f, Math.max(0.0f, p.mColorG));
    
    p.mAlpha += deltaTime * -0.0001f;
    p.mAlpha = Math.min(1.0f, Math.max(0.0f, p.mAlpha));
    
    p.mCurrentLifeTime -= deltaTime;
}


@Override
protected void initialize(int particleIdx) {
    Particle p = mParticles[particleIdx];
    
    // Lifetime & origin
    int lifeTime = (int)getRandom(1200.0f,1200.0f);

    p.mCurrentLifeTime = lifeTime;
    p.originX = smOriginX + getRandom(-1.0f, 1.0f);
    p.originY = smOriginY + getRandom(-0.5f, 0.5f);
    p.originZ = smOriginZ + getRandom(-1.0f, 1.0f);
    p.mX = p.originX;
    p.mY = p.originY;
    p.mZ = p.originZ;

    // Velocity & dir
    float dirX = 0.0f;
    float dirY = 1.0f;
    float dirZ = 0.0f;
    
    float perpX = -0.0f,
          perpY = 0.f,
          perpZ = -1.0f;
    
    // Get a random vector in a circular ring around the orbit vector
    float rotate = getRandom(0.0f, 1.0f);
    float rotate2 = getRandom(-1.0f, 1.0f);
    // setIdentity must come before each postRotate because mTransform is shared scratch state and
    // postRotate composes onto it. The sideways vector (0,0,-1) is first spun about up by rotate.
    mTransform.setIdentity();
    mTransform.postRotate(rotate, dirX, dirY, dirZ);
    mVec.set(perpX, perpY, perpZ, 1.0f);
    mTransform.transform(mVec);

    // Next, up is tilted about that spun sideways axis by rotate2 (−1 to 1). This gives a
    // direction in a cone around up, with its heading set by rotate.
    mTransform.setIdentity();
    mTransform.postRotate(rotate2, mVec.x, mVec.y, mVec.z);
    mVec.set(dirX, dirY, dirZ, 1.0f);
    mTransform.transform(mVec);

    // Normalize the resulting direction vector
    dirX = mVec.x;
    dirY = mVec.y;
    dirZ = mVec.z;
    float magnitude = (float)Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
    // Rescales the direction to unit length so vel alone sets the launch speed.
    magnitude = 1.0f / magnitude;
    dirX *= magnitude;
    dirY *= magnitude;
    dirZ *= magnitude;

    float vel = getRandom(.01f, .02f);
    p.mVelocityX = dirX * vel;
    p.mVelocityY = dirY * vel;
    p.mVelocityZ = dirZ * vel;

    // Scale
    float scale = getRandom(2.0f, 2.0f);
    float scaleX, scaleY;
    scaleX = scale;
    scaleY = scale;
    p.mScaleX = scaleX;
    p.mScaleY = scaleY;

    // Color & alpha
    p.mColorR = getRandom(0.8f, 0.9f);
    p.mColorG = getRandom(0.0f, 0.0f);
    p.mColorB = getRandom(1.0f, 1.0f);
    p.mAlpha = getRandom(1.0f, 1.0f);
}


@Override
protected int getEffect() {
    return 7;
}

}
