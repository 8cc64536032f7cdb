/*
 * Streams up to 20 white motes in straight lines along one horizontal axis toward the system
 * origin. mRotation picks the axis and sign. Each particle starts about 28 units from the origin
 * on the side opposite its heading, 4–6 units up and scattered ±4 across the stream.
 * updateParticle then moves it at constant velocity while its alpha fades in.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemMagnet extends ParticleSystem {
private int mRotation;   // 0 = left, 1 = up, 2 = right, 3 = down

public ParticleSystemMagnet(DC3DSceneManager sceneManager, DC3DMesh shape, int rotation) {
    super (sceneManager, shape, 20, -1, -1);
    mRotation = rotation;
}

@Override
public void update(int deltaTime) {
    if(mEnabled) {
        mEmissionRate = 10.0f;
    } else {
        mEmissionRate = 0.0f;
    }

    super.update(deltaTime);
}

@Override
protected void updateParticle(int deltaTime, int particleIdx) {
    Particle p = mParticles[particleIdx];

    p.mX += p.mVelocityX * deltaTime;
    p.mY += p.mVelocityY * deltaTime;
    p.mZ += p.mVelocityZ * deltaTime;

    // Particles start invisible and gain 0.0005 alpha per unit, reaching full opacity after 2000
    // units.
    p.mAlpha += deltaTime * 0.0005f;
    p.mAlpha = Math.min(1.0f, Math.max(0.0f, p.mAlpha));

    p.mCurrentLifeTime -= deltaTime;
}

@Override
protected void initialize(int particleIdx) {
    Particle p = mParticles[particleIdx];

    // Lifetime & origin
    int lifeTime = (int)getRandom(2000.0f, 2000.0f);
    p.mCurrentLifeTime = lifeTime;
    p.originY = smOriginY + getRandom(4.0f, 6.0f);

    // Velocity & dir
    float rx = 28;
    float dirX = 0.0f;
    float dirY = 0.0f;
    float dirZ = 0.0f;    
    // A rotation outside 0–3 matches no case. The direction then stays zero, and originX and
    // originZ keep whatever values the particle had before.
    switch(mRotation) {
        case 0: // left
            dirX = -1.0f;
            p.originX = smOriginX + getRandom(-0.5f, 0.5f) + rx;
            p.originZ = smOriginZ + getRandom(-4.0f, 4.0f);
            break;
        case 1: // up
            dirZ = 1.0f;
            p.originX = smOriginX + getRandom(-4.0f, 4.0f);
            p.originZ = smOriginZ + getRandom(-0.5f, 0.5f) - rx;
            break;
        case 2: // right
            dirX = 1.0f;
            p.originX = smOriginX + getRandom(-0.5f, 0.5f) - rx;
            p.originZ = smOriginZ + getRandom(-4.0f, 4.0f);
            break;
        case 3: // down
            dirZ = -1.0f;
            p.originX = smOriginX + getRandom(-4.0f, 4.0f);
            p.originZ = smOriginZ + getRandom(-0.5f, 0.5f) + rx;
            break;
    }
    p.mX = p.originX;
    p.mY = p.originY;
    p.mZ = p.originZ;

    float vel = getRandom(0.016f, 0.011f);
    p.mVelocityX = dirX * vel;
    p.mVelocityY = dirY * vel;
    p.mVelocityZ = dirZ * vel;

    // Scale
    float scaleX = getRandom(4.0f, 4.0f);
    float scaleY = getRandom(4.0f, 4.0f);
    p.mScaleX = scaleX;
    p.mScaleY = scaleY;

    // Color & alpha
    p.mColorR = getRandom(1.0f, 1.0f);
    p.mColorG = getRandom(1.0f, 1.0f);
    p.mColorB = getRandom(1.0f, 1.0f);
    p.mAlpha = getRandom(0.0f, 0.0f);

}

}
