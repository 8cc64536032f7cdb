/*
 * Animates a fire effect of camera-facing textured quads that rise from around the emitter origin,
 * shrink, spin, fade from yellow toward red and vanish. initialize() places a respawned particle
 * near the origin with a near-vertical velocity, and update() moves every live particle and
 * respawns dead slots at a fixed emission rate. render() expands each live particle into four
 * vertices in static arrays, copies them into direct buffers and draws them all in one indexed
 * call with additive blending. The static buffers are allocated once, by the first instance, and
 * every instance reuses them.
 */
package com.talriro.minigolfcommon.game;

import com.badlogic.gdx.utils.BufferUtils;
import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class ParticleSystemFireTrap extends ParticleSystem
{
        /**
         * Static, so every instance shares these buffers; they are only valid for systems whose
         * particle count is no larger than that of the first instance built.
         */
        static ShortBuffer sIndices;
        static ByteBuffer sIndexBytes;
        static FloatBuffer sVertices;
        static ByteBuffer sVerticesBytes;
        static float[] sVertArray;
        static FloatBuffer sUVs;
        static ByteBuffer sUVBytes;
        static float[] sUVArray;
        static int sMaxVertices;
        static ByteBuffer sColours;
        static byte[] sColourArray;

	public ParticleSystemFireTrap(DC3DSceneManager sceneManager , DC3DMesh shape)
	{
            super(sceneManager , shape , 32 , -1 , -1);
            // Allocation happens only when the shared buffers do not exist yet; later constructors
            // skip it.
            if(sVertices == null)
            {
                // Each particle is a quad of 4 vertices with 3 floats each, so the direct buffer
                // needs 4 bytes per float on top of that.
                sVertArray = new float[mMaxNumParticles * 3 * 4];
                sVerticesBytes = ByteBuffer.allocateDirect(mMaxNumParticles * 3 * 4 * 4);
                sVerticesBytes.order(ByteOrder.nativeOrder());
                sVertices = sVerticesBytes.asFloatBuffer();
                ((Buffer) sVertices).mark();
                sUVArray = new float[mMaxNumParticles * 2 * 4];
                sUVBytes = ByteBuffer.allocateDirect(mMaxNumParticles * 2 * 4 * 4);
                sUVBytes.order(ByteOrder.nativeOrder());
                sUVs = sUVBytes.asFloatBuffer();
                ((Buffer) sUVs).mark();
                // Colours are 4 unsigned bytes (RGBA) per vertex, 4 vertices per particle.
                sColourArray = new byte[mMaxNumParticles * 4 * 4];
                sColours = ByteBuffer.allocateDirect(mMaxNumParticles * 4 * 4);
                sColours.order(ByteOrder.nativeOrder());
                ((Buffer) sColours).mark();
                sMaxVertices = mMaxNumParticles * 4;
                // Six 2-byte indices per particle: two triangles per quad.
                sIndexBytes = ByteBuffer.allocateDirect(mMaxNumParticles * 6 * 2);
                sIndexBytes.order(ByteOrder.nativeOrder());
                sIndices = sIndexBytes.asShortBuffer();
                // Each quad is split into triangles (0,1,2) and (0,2,3) of its own vertices;
                // particle 2 gets indices 8,9,10,8,10,11. The index data never changes, so it is
                // written once here.
                for (int Particle = 0; Particle < mMaxNumParticles; Particle++) 
                {
                    sIndices.put((short) (Particle * 4 + 0));
                    sIndices.put((short) (Particle * 4 + 1));
                    sIndices.put((short) (Particle * 4 + 2));
                    sIndices.put((short) (Particle * 4 + 0));
                    sIndices.put((short) (Particle * 4 + 2));
                    sIndices.put((short) (Particle * 4 + 3));
                }
            }
	}

	public void render(GL10 gl)
	{
            final int totalParticles = mMaxNumParticles;
            int NumParticlesToDraw = 0;
            int colR,colG,colB,colA;
            int VertOffset = 0;
            int UVOffset = 0;
            int ColourOffset = 0;                     
            ((Buffer) sVertices).position(0);
            ((Buffer) sUVs).position(0);
            ((Buffer) sColours).position(0);
            final float[] camMtx = mSceneManager.getCamera().getCameraTransform();
            final float[] TempMat = DC3DTransform.TempMatrixPool.get();
            // Live particles are packed one after another, whatever their slot, so the first
            // NumParticlesToDraw quads in the arrays are exactly the ones to draw.
            for(int j = 0 ;  j < totalParticles ; j++)
            {                        
                    final Particle p = mParticles[j];
                    if(p.mCurrentLifeTime > 0)
                    {											
                            final float scaleX = p.mScaleX;
                            final float scaleY = p.mScaleY;
                            // Channels in 0..1 become 0..255; alpha 1.0 gives 255, which casts to
                            // byte -1 but is read back as 255 because the colour array is passed
                            // as GL_UNSIGNED_BYTE.
                            colA = (int)(p.mAlpha * 255.0f);
                            colR = (int)(p.mColorR * 255.0f);
                            colG = (int)(p.mColorG * 255.0f);
                            colB = (int)(p.mColorB * 255.0f);
                            // The same colour is written for all four corners, so a quad is drawn
                            // in one flat colour.
                            sColourArray[ColourOffset++] = (byte)colR;
                            sColourArray[ColourOffset++] = (byte)colG;
                            sColourArray[ColourOffset++] = (byte)colB;
                            sColourArray[ColourOffset++] = (byte)colA;

                            sColourArray[ColourOffset++] = (byte)colR;
                            sColourArray[ColourOffset++] = (byte)colG;
                            sColourArray[ColourOffset++] = (byte)colB;
                            sColourArray[ColourOffset++] = (byte)colA;

                            sColourArray[ColourOffset++] = (byte)colR;
                            sColourArray[ColourOffset++] = (byte)colG;
                            sColourArray[ColourOffset++] = (byte)colB;
                            sColourArray[ColourOffset++] = (byte)colA;

                            sColourArray[ColourOffset++] = (byte)colR;
                            sColourArray[ColourOffset++] = (byte)colG;
                            sColourArray[ColourOffset++] = (byte)colB;
                            sColourArray[ColourOffset++] = (byte)colA;

                            TempMat[8] = camMtx[2];
                            TempMat[9] = camMtx[6];
                            TempMat[10] = camMtx[10];
                            TempMat[12] = p.mX;
                            TempMat[13] = p.mY;
                            TempMat[14] = p.mZ;
                            final float cos = (float)Math.cos(p.mRotation);
                            final float sin = (float)Math.sin(p.mRotation);
                            // The billboard axes come from the first two rows of the camera
                            // matrix, turned in their own plane by the particle rotation and
                            // stretched by its scale; with rotation 0 and scale 6, TempMat[0..2]
                            // is camMtx[0], camMtx[4], camMtx[8] times 6.
                            TempMat[0] = (camMtx[0] * cos + camMtx[1] * sin) * scaleX;
                            TempMat[1] = (camMtx[4] * cos + camMtx[5] * sin) * scaleX;
                            TempMat[2] = (camMtx[8] * cos + camMtx[9] * sin) * scaleX;
                            TempMat[4] = (camMtx[0] * -sin + camMtx[1] * cos) * scaleY;
                            TempMat[5] = (camMtx[4] * -sin + camMtx[5] * cos) * scaleY;
                            TempMat[6] = (camMtx[8] * -sin + camMtx[9] * cos) * scaleY;                                        

                            // The corners go counter-clockwise from (-0.5,-0.5) to (-0.5,0.5) in
                            // the rotated axes around the particle position, so a quad of scale 6
                            // is 6 units across.
                            sVertArray [VertOffset++] = TempMat[0] * -0.5f + TempMat[4] * -0.5f + p.mX;
                            sVertArray [VertOffset++] = TempMat[1] * -0.5f + TempMat[5] * -0.5f + p.mY;
                            sVertArray [VertOffset++] = TempMat[2] * -0.5f + TempMat[6] * -0.5f + p.mZ;
                            // Texture coordinates stop 0.01 short of each edge, and V is flipped
                            // so the bottom corners take 0.99.
                            sUVArray[UVOffset++] = 0.01f;
                            sUVArray[UVOffset++] = 0.99f;

                            sVertArray [VertOffset++] = TempMat[0] * 0.5f + TempMat[4] * -0.5f + p.mX;
                            sVertArray [VertOffset++] = TempMat[1] * 0.5f + TempMat[5] * -0.5f + p.mY;
                            sVertArray [VertOffset++] = TempMat[2] * 0.5f + TempMat[6] * -0.5f + p.mZ;
                            sUVArray[UVOffset++] = 0.99f;
                            sUVArray[UVOffset++] = 0.99f;

                            sVertArray [VertOffset++] = TempMat[0] * 0.5f + TempMat[4] * 0.5f + p.mX;
                            sVertArray [VertOffset++] = TempMat[1] * 0.5f + TempMat[5] * 0.5f + p.mY;
                            sVertArray [VertOffset++] = TempMat[2] * 0.5f + TempMat[6] * 0.5f + p.mZ;                            
                            sUVArray[UVOffset++] = 0.99f;
                            sUVArray[UVOffset++] = 0.01f;

                            sVertArray [VertOffset++] = TempMat[0] * -0.5f + TempMat[4] * 0.5f + p.mX;
                            sVertArray [VertOffset++] = TempMat[1] * -0.5f + TempMat[5] * 0.5f + p.mY;
                            sVertArray [VertOffset++] = TempMat[2] * -0.5f + TempMat[6] * 0.5f + p.mZ;                            
                            sUVArray[UVOffset++] = 0.01f;
                            sUVArray[UVOffset++] = 0.01f;

                            NumParticlesToDraw++;                            
                    }
            }
            // The pooled matrix must go back after the loop to pair with the get above.
            DC3DTransform.TempMatrixPool.release(TempMat);

            // With no live particles nothing is copied or drawn and no GL state is touched.
            if(NumParticlesToDraw != 0) 
            {
                // Only the floats of the live quads are copied: for 5 particles that is 60 vertex
                // floats, 40 UV floats and 80 colour bytes.
                BufferUtils.copy(sVertArray, sVertices, NumParticlesToDraw * 3 * 4, 0);
                BufferUtils.copy(sUVArray, sUVs, NumParticlesToDraw * 2 * 4, 0);
                BufferUtils.copy(sColourArray, 0, sColours, NumParticlesToDraw * 4 * 4);
                ((GL11)gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
                ((GL11)gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);                   

                gl.glMatrixMode(GL10.GL_MODELVIEW);
                // Depth is tested against the scene but not written, so overlapping flames do not
                // hide one another.
                gl.glDepthMask(false);
                gl.glEnable(GL10.GL_DEPTH_TEST);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, mShape.getTexture().getTextureId());

                // The texture matrix maps the 0..1 quad UVs into the sub-rectangle of the texture
                // given by its position and size.
                gl.glMatrixMode(GL10.GL_TEXTURE);
                gl.glLoadIdentity();
                gl.glTranslatef(mShape.getTexture().getPosX(), mShape.getTexture().getPosY(), 0);
                gl.glScalef(mShape.getTexture().getWidth(), mShape.getTexture().getHeight(), 1f );                    

                gl.glEnable(GL10.GL_BLEND);                
                // Source alpha with a destination factor of one adds the flame colour onto what is
                // already drawn, so overlaps grow brighter.
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glDisable(GL10.GL_CULL_FACE);
                ((Buffer) sVertices).position(0);
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, sVertices);
                ((Buffer) sUVs).position(0);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sUVs);
                ((Buffer) sColours).position(0);
                gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, sColours);                
                ((Buffer) sIndices).position(0);
                // Six indices per live quad, read from the start of the shared index buffer.
                gl.glDrawElements(GL10.GL_TRIANGLES, NumParticlesToDraw * 6, GL10.GL_UNSIGNED_SHORT, sIndices);
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);                    
                // Depth writes, texturing and blending are switched back afterwards.
                gl.glDepthMask(true);
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glDisable(GL10.GL_BLEND);                
            }
	}

	/**
	 * Steps every live particle itself instead of going through updateParticle(), then emits new
	 * particles into dead slots.
	 */
	public void update(int deltaTime)
	{
            if(mEnabled)
            {
                // With emission at 10 and the 0.001 factor below, a deltaTime of 100 adds exactly
                // one particle to emit.
                mEmissionRate = 10.0f;
            }
            else
            {
                mEmissionRate = 0.0f;
            }
            mTimeElapsed += deltaTime;
            final float fDT = deltaTime;
            int i;
            for(i = 0 ; i < mMaxNumParticles ; i++)
            {
                if(mParticles[i].mCurrentLifeTime > 0)
                {
                    Particle p = mParticles[i];
                    // The upward velocity grows by 1e-7 per time unit, so the flames speed up as
                    // they rise.
                    p.mVelocityY += 1e-7f * fDT;
                    p.mX += p.mVelocityX * fDT;
                    p.mY += p.mVelocityY * fDT;
                    p.mZ += p.mVelocityZ * fDT;
                    // Scale falls by 0.0019 per unit and is clamped at zero; a starting scale of 6
                    // reaches zero after about 3158 units, just before the 3200-unit lifetime
                    // ends.
                    p.mScaleX += -0.0019f * fDT;
                    p.mScaleY += -0.0019f * fDT;
                    if(p.mScaleX < 0.0f)
                    {
                        p.mScaleX = 0.0f;
                    }
                    if(p.mScaleY < 0.0f)
                    {
                        p.mScaleY = 0.0f;
                    }
                    // The angle is kept below one full turn in radians by taking off 2π once it
                    // passes.
                    p.mRotation += 0.002f * fDT;
                    if(p.mRotation > 6.2831855f)
                    {
                        p.mRotation -= 6.2831855f;
                    }
                    // Green and blue fade twice as fast as alpha while red stays at its start
                    // value, so yellow shifts toward red over the lifetime.
                    p.mColorG += -0.0005f * fDT;
                    if(p.mColorG < 0.0f)
                    {
                        p.mColorG = 0.0f;
                    }
                    else if(p.mColorG > 1.0f)
                    {
                        p.mColorG = 1.0f;
                    }
                    p.mColorB += -0.0005f * fDT;
                    if(p.mColorB < 0.0f)
                    {
                        p.mColorB = 0.0f;
                    }
                    else if(p.mColorB > 1.0f)
                    {
                        p.mColorB = 1.0f;
                    }
                    // Over a 3200-unit lifetime alpha falls from 1.0 to 0.2.
                    p.mAlpha += -0.00025f * fDT;
                    if(p.mAlpha < 0.0f)
                    {
                        p.mAlpha = 0.0f;
                    }
                    else if(p.mAlpha > 1.0f)
                    {
                        p.mAlpha = 1.0f;
                    }
                    p.mCurrentLifeTime -= deltaTime;
                }
            }
            // A limit of zero or less means no time cap or no particle-count cap; otherwise
            // emission stops once the elapsed time passes the total time or the total count has
            // been emitted.
            if((mTotalParticleSystemTime <= 0 || mTimeElapsed <= mTotalParticleSystemTime)
                    && (mTotalParticles <= 0 || mTotalEmittedParticles <= mTotalParticles - 1))
            {
                // Fractions of a particle build up across frames, so low rates or short frames
                // still emit over time.
                mParticlesToEmit += 0.001f * mEmissionRate * deltaTime;
                if(!(mParticlesToEmit < 1.0f))
                {
                    // Respawn dead particles while there are whole particles left to emit
                    for(i = 0 ; i < mMaxNumParticles ; i++)
                    {
                        if(mParticles[i].mCurrentLifeTime <= 0)
                        {
                            // Each respawn uses up one whole particle from the count; when no dead
                            // slot is free the remainder stays and is tried on the next update.
                            mParticlesToEmit -= 1.0f;
                            mTotalEmittedParticles++;
                            initialize(i);
                            if(mParticlesToEmit < 1.0f)
                            {
                                return;
                            }
                        }
                    }
                }
            }
	}
	
	protected int getEffect()
	{
		return 7;
	}

	protected void updateParticle(int deltaTime , int particleIdx)
	{
            //*** Particles are updated directly in update()
	}
	
	protected void initialize(int particleIdx)
	{
		Particle p = mParticles[particleIdx];
		
		// Equal bounds give a fixed lifetime of 3200.
		p.mCurrentLifeTime = (int)getRandom(3200 , 3200);
		
		// Start points are spread over a 5.2 by 5.2 square around the origin at the origin's
		// height.
		p.originX = smOriginX + getRandom(-2.6f, 2.6f);
		p.originY = smOriginY + getRandom(-0.0f, 0.0f);
		p.originZ = smOriginZ + getRandom(-2.6f, 2.6f);
		
		p.mX = p.originX;
		p.mY = p.originY;
		p.mZ = p.originZ;

		//### Cone / Fireplace effect
		final float dirX = 0.0f;
		final float dirY = 1.0f;
		final float dirZ = 0.0f;
		final float perpX = -0.0f;
		final float perpY = 0.0f;
		final float perpZ = -1.0f;	
		
		// The perpendicular axis is turned a random amount around the up direction, and the up
		// direction is then tilted slightly around that axis, giving a narrow cone.
		final float rot1 = getRandom(0.0f , 1.0f);
		final float rot2 = getRandom(-0.027777778f , 0.027777778f);		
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
		// The direction is normalised to unit length so velocityScale alone sets the speed.
		final float magnitude = 1.0f / (float)Math.sqrt(x*x + y*y + z*z);
		x *= magnitude;
		y *= magnitude;
		z *= magnitude;
		
		// At 0.002 to 0.0025 per unit, a particle without the upward gain covers about 6.4 to 8
		// units in its lifetime.
		final float velocityScale = getRandom(0.002f , 0.0025f);
		p.mVelocityX = x * velocityScale;
		p.mVelocityY = y * velocityScale;
		p.mVelocityZ = z * velocityScale;

		float scale = getRandom(6.0f, 8.0f);
		p.mScaleX = scale;
		p.mScaleY = scale;
		p.mRotation = getRandom(0.0f, 2.0f * (float)Math.PI);

		//Yellow
		p.mColorR = getRandom(1.0f , 1.0f);
		p.mColorG = getRandom(0.8f , 1.0f);
		p.mColorB = getRandom(0.5f , 1.0f);
		
		p.mAlpha = getRandom(1.0f , 1.0f);
	}

	

}
