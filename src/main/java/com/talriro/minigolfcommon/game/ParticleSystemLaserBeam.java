/*
 * Emits up to 40 wide, flat particles that form a laser beam, placed 1.5 above the system origin
 * and scattered ±3 along one horizontal axis that mDirection picks. update sets the emission rate
 * from mEnabled and then hands off to the base update. initialize seeds a particle and
 * updateParticle ages it, widening the quad, shifting its colour and fading it out. render builds
 * one scene node per living particle and turns the quad to lie along Z for directions 0 and 2.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

/**
* A laser beam particle system for the laser gates
*/
public class ParticleSystemLaserBeam extends ParticleSystem {
private int mDirection; // 0 and 2 spread the beam along Z, other values along X

/**
 * Constructor
 * @param sceneManager
 * @param shape The DC3DMesh shape for the particles
 * @param direction Orientation of the beam
 */
public ParticleSystemLaserBeam(DC3DSceneManager sceneManager, DC3DMesh shape, int direction) {
    super (sceneManager, shape, 40, -1, -1);
    mDirection = direction;
}

@Override
public void update(int deltaTime) {
    if(mEnabled) {
        // The rate is recomputed on every call, not only when mEnabled changes, so toggling
        // mEnabled takes effect on the next update.
        mEmissionRate = 20.0f;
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

    // Growth is linear in deltaTime: over 1000 units the X scale goes 25 → 30.4 and the Y scale
    // goes 4 → 9.4. The clamp only matters for negative deltaTime.
    p.mScaleX += deltaTime * 0.0054f;
    p.mScaleY += deltaTime * 0.0054f;
    p.mScaleX = Math.max(0.0f, p.mScaleX);
    p.mScaleY = Math.max(0.0f, p.mScaleY);

    // Green climbs 0.0007 per unit, reaching 0.7 after 1000 units, which lightens the blue-violet
    // starting colour.
    p.mColorG += deltaTime * 0.0007f;
    p.mColorG = Math.min(1.0f, Math.max(0.0f, p.mColorG));
    
    // Alpha falls 0.0018 per unit, so it reaches 0 after about 556 units and stays clamped at 0
    // while the particle still lives.
    p.mAlpha += deltaTime * -0.0018f;
    p.mAlpha = Math.min(1.0f, Math.max(0.0f, p.mAlpha));
    
    p.mCurrentLifeTime -= deltaTime;
}

@Override
protected void initialize(int particleIdx) {
    Particle p = mParticles[particleIdx];
    
    // Lifetime & origin
    int lifeTime = (int)getRandom(1000.0f, 1000.0f);

    p.mCurrentLifeTime = lifeTime;
    p.originY = smOriginY + 1.5f;
    // Directions other than 0 and 2 spread origins along X, while 0 and 2 spread them along Z.
    // This must match the branch in render.
    if(mDirection != 0 && mDirection != 2) {
        p.originX = smOriginX + getRandom(-3.0f, 3.0f);
        p.originZ = smOriginZ + getRandom(-0.0f, 0.0f);
    } else {
        p.originX = smOriginX + getRandom(-0.0f, 0.0f);
        p.originZ = smOriginZ + getRandom(-3.0f, 3.0f);
    }
    p.mX = p.originX;
    p.mY = p.originY;
    p.mZ = p.originZ;

    // Velocity & dir
    float dirX = 0.0f;
    float dirY = 1.0f;
    float dirZ = 0.0f;
    float vel = getRandom(0.0f, 0.0f);
    p.mVelocityX = dirX * vel;
    p.mVelocityY = dirY * vel;
    p.mVelocityZ = dirZ * vel;

    // Scale
    float scaleX = getRandom(25.0f, 25.0f);
    float scaleY = getRandom(4.0f, 4.0f);
    p.mScaleX = scaleX;
    p.mScaleY = scaleY;

    // Color & alpha
    p.mColorR = getRandom(0.80f, 0.90f);
    p.mColorG = getRandom(0.0f, 0.0f);
    p.mColorB = getRandom(1.0f, 1.0f);
    p.mAlpha = getRandom(1.0f, 1.0f);
    
}

@Override
public void render() {
    int particle=mMaxNumParticles;
    int effect = getEffect();
    for (int i = 0; i < particle; i++) {
        Particle p = mParticles[i];
        if (p.mCurrentLifeTime > 0) {
            DC3DSceneNode node = mSceneManager.addNode();
            node.attachMesh(mShape);
            node.setEffect(effect);
            node.setColorEnabled(true);
            float sx = p.mScaleX;
            float sz = p.mScaleY;

            // Packs the clamped 0–1 channels into ARGB bytes. For example, red 0.85 becomes 216 in
            // bits 16–23, and alpha 1.0 becomes 255 in bits 24–31, which makes the int negative
            // but keeps the bit pattern.
            int a = (int)(p.mAlpha * 255.0f);
            int r = (int)(p.mColorR * 255.0f);
            int g = (int)(p.mColorG * 255.0f);
            int b = (int)(p.mColorB * 255.0f);
            node.setColor((a << 24) | (r << 16) | (g << 8) | b);
            
            // Writes straight into the node's matrix, with 12–14 holding the translation. For
            // directions other than 0 and 2, local X is scaled by sx and local Y by sz.
            float[] mtx = node.getTransform().getMatrix();
            if(mDirection != 0 && mDirection != 2) {
                mtx[ 0] = sx;
                mtx[ 5] = sz;
                mtx[12] = p.mX;
                mtx[13] = p.mY;
                mtx[14] = p.mZ;
            } else {
                // Swaps the X and Z basis columns so the quad's width maps to −Z and its local Z
                // maps to X, a quarter turn about Y.
                mtx[ 0] = 0.0f;
                mtx[ 2] = -sx;
                mtx[ 5] = sz;
                mtx[ 8] = 1.0f;
                mtx[10] = 0.0f;
                mtx[12] = p.mX;
                mtx[13] = p.mY;
                mtx[14] = p.mZ;
            }
        }
    }
}

@Override
protected int getEffect() {
    return 7;
}

}
