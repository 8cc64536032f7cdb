/*
 * Bursts up to 20 yellow-orange flakes from a tiny jitter around the system origin, each fired in
 * a narrow random cone about straight up. update ties emission to mEnabled. initialize builds the
 * direction with the shared mTransform and mVec scratch objects, and updateParticle moves,
 * shrinks, spins and fades each flake.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemPickupEffect extends ParticleSystem {

public ParticleSystemPickupEffect(DC3DSceneManager sceneManager, DC3DMesh shape) {
    super (sceneManager, shape, 20, -1, 20);
}

@Override
public void update(int deltaTime) {
    if(mEnabled) {
        mEmissionRate = 60.0f;
    } else {
        mEmissionRate = 0.0f;
    }

    super.update(deltaTime);
}

@Override
protected void updateParticle(int deltaTime, int particleIdx) {
    Particle p = mParticles[particleIdx];

    // Move
    p.mX += p.mVelocityX * deltaTime;
    p.mY += p.mVelocityY * deltaTime;
    p.mZ += p.mVelocityZ * deltaTime;

    // Scale
    p.mScaleX += deltaTime * -0.001f;
    p.mScaleY += deltaTime * -0.001f;
    p.mScaleX = Math.max(0.0f, p.mScaleX);
    p.mScaleY = Math.max(0.0f, p.mScaleY);

    // Rotation
    p.mRotation += 0.0050000004f;
    if (p.mRotation > 2 * (float) Math.PI) {
        p.mRotation -= 2 * (float) Math.PI;
    }

    // Alpha
    p.mAlpha += deltaTime * -0.00020000001f;
    p.mAlpha = Math.min(1.0f, Math.max(0.0f, p.mAlpha));

    // Life
    p.mCurrentLifeTime -= deltaTime;

}

@Override
protected void initialize(int particleIdx) {

    Particle p = mParticles[particleIdx];
    // Life
    int lifeTime = (int)getRandom(1000.0f, 1000.0f);

    p.mCurrentLifeTime = lifeTime;
    p.originX = smOriginX + getRandom(-0.05f, 0.05f);
    p.originY = smOriginY + getRandom(-0.05f, 0.05f);
    p.originZ = smOriginZ + getRandom(-0.05f, 0.05f);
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
    // rotate2 is held to ±0.2777778, a much narrower tilt than the sparks' ±1, so flakes rise in a
    // tight cone.
    float rotate2 = getRandom(-0.2777778f, 0.2777778f);
    // Reset first, because mTransform is shared scratch state and postRotate composes onto
    // whatever it already holds.
    mTransform.setIdentity();
    mTransform.postRotate(rotate, dirX, dirY, dirZ);
    mVec.set(perpX, perpY, perpZ, 1.0f);
    mTransform.transform(mVec);

    mTransform.setIdentity();
    mTransform.postRotate(rotate2, mVec.x, mVec.y, mVec.z);
    mVec.set(dirX, dirY, dirZ, 1.0f);
    mTransform.transform(mVec);

    // Normalize the resulting direction vector
    dirX = mVec.x;
    dirY = mVec.y;
    dirZ = mVec.z;
    float magnitude = (float)Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
    magnitude = 1.0f / magnitude;
    dirX *= magnitude;
    dirY *= magnitude;
    dirZ *= magnitude;

    float vel = getRandom(.021f, .021f);
    p.mVelocityX = dirX * vel;
    p.mVelocityY = dirY * vel;
    p.mVelocityZ = dirZ * vel;

    // Scale
    float scale = getRandom(3.0f, 4.0f);
    float scaleX, scaleY;
    scaleX = scale;
    scaleY = scale;
    p.mScaleX = scaleX;
    p.mScaleY = scaleY;

    // Rotation
    p.mRotation = getRandom(0.0f, 2.0f * (float)Math.PI);

    // Color & alpha
    p.mColorR = getRandom(1.0f, 1.0f);
    p.mColorG = getRandom(0.6f, 0.9f);
    p.mColorB = getRandom(0.0f, 0.0f);
    p.mAlpha = getRandom(1.0f, 1.0f);

}
}
