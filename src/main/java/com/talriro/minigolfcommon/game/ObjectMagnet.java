/*
 * Places a magnet with its strength kept in mPower and runs its particle effect, which stays on;
 * update and renderParticles only forward to the particle system. loadMesh must fill smMesh before
 * getMesh returns a usable mesh.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;

public class ObjectMagnet extends ObjectGeneric {
	public static DC3DMesh smMesh;
		
	public float mPower;	
	
	protected ParticleSystemMagnet mMagnetParticles; 

	public static void loadMesh() { 
		smMesh = new DC3DMesh();
		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_MAGNET);
		smMesh.createFromFile(bytes);
	}
	
	ObjectMagnet(float x, float y, float z, int rot, float power, Engine3D engine) {
		// The object sits 2 world-scaled units below the given y.
		super(3, x, y-2.0f*GameEngine.WORLD_SCALE, z, rot);
		mPower = power; 
		calculateBoundingSphere();
		
		
		// Magnet particles
		mMagnetParticles = new ParticleSystemMagnet(engine.getTrackSceneManager(), engine.smMagnetParticleMesh, rot);
		// The particles start from mX, mY, mZ as the base class stored them.
		mMagnetParticles.setOrigin(mX, mY, mZ);
		mMagnetParticles.reset();
		mMagnetParticles.restartCounters();
		// The effect is enabled once here, and nothing in this class disables it.
		mMagnetParticles.setEnabled(true);

	}			

	@Override
	public void update(int dt) {		
		// Update particles
		mMagnetParticles.update(dt);
	}

	@Override
	public void renderParticles(Engine3D engine) {
		mMagnetParticles.render();
	}
	
	@Override
	public DC3DMesh getMesh() {
		return smMesh;
	}
}
