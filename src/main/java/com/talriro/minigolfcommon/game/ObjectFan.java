/*
 * A fan made of a static base mesh and a separate rotor mesh, both loaded by loadMesh. Each fan
 * also has its own particle system, created at construction on the engine's track scene manager.
 * update advances the particles and the rotor timer. render draws the base through the superclass
 * and then the spinning rotor. renderParticles draws the particle system.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectFan extends ObjectGeneric
{
	public float mPower;

	ObjectFan(float x, float y, float z, int rot, float power, Engine3D engine)
	{
		// The stored Y sits 2 scaled units below the given position. The particle origin uses this
		// lowered value.
		super(4, x, y - 2 * GameEngine.WORLD_SCALE, z, rot);

		mPower = power;

		calculateBoundingSphere();

		// An engine is required here, and the particle system receives the fan's rotation.
		mFanParticles = new ParticleSystemFan(engine.getTrackSceneManager(), engine.smFanParticleMesh, rot);
		mFanParticles.setOrigin(mX, mY, mZ);
		// The particle system is reset, its counters restarted and then enabled, so it emits from
		// the first update.
		mFanParticles.reset();
		mFanParticles.restartCounters();
		mFanParticles.setEnabled(true);
	}

	public static DC3DMesh smMesh;
	public static DC3DMesh smRotorMesh;

	protected ParticleSystemFan mFanParticles;

	public static void loadMesh()
	{
		// load mesh file
		smMesh = new DC3DMesh();
		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_FAN);
		smMesh.createFromFile(bytes);

		smRotorMesh = new DC3DMesh();
		bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_FAN_ROTOR);
		smRotorMesh.createFromFile(bytes);
	}

	@Override
	public void update(int dt)
	{
		mFanParticles.update(dt);
		mRotorTimer += dt;
	}

	@Override
	public void reset()
	{
		// Only the rotor angle goes back to zero. The particle system keeps running.
		mRotorTimer = 0;
	}


	/// timer for rotor rotation
	private int mRotorTimer;

	@Override
	public void render(Engine3D engine)
	{
		super.render(engine); // draw fan base

		DC3DSceneNode node = engine.getSceneManager().addNode();
		node.attachMesh(smRotorMesh);

		node.getTransform().postTranslateFast(mX, mY, mZ);
		if (mRotation > 0)
			node.getTransform().postRotate(0.25f*mRotation, 0, 1, 0);
		// This lift is applied before the scale in the chain and is not multiplied by WORLD_SCALE.
		node.getTransform().postTranslate(0, 6f, 0);
		// The rotor spins about X at 0.003 per timer unit, so a timer of 1000 gives 3.
		node.getTransform().postRotate(0.003f * mRotorTimer, 1, 0, 0);
		node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
		// The rotor node is the last one set, so its transform supplies the bounding sphere.
		setBoundingSphere(node);
	}

	@Override
	public void renderParticles(Engine3D engine)
	{
		mFanParticles.render();
	}

	@Override
	public DC3DMesh getMesh()
	{
		return smMesh;
	}
}
