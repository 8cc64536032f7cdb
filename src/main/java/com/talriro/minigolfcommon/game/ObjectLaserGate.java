/*
 * Runs a laser barrier that alternates between an on state lasting 3000 and an off state lasting
 * 2000 in dt units, and shows a beam particle system only while it is on. update advances the
 * particles and the timer. While GameEngine.isBallOnLaser is set, the gate is held on and its
 * timer runs five times faster. render picks the on or off mesh by state, and collides gives a
 * flat rectangle test against the ball.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectLaserGate extends ObjectGeneric{
	private static final int STATE_ON_DURATION = 3000;
	private static final int STATE_OFF_DURATION = 2000;
	private static final int STATE_ON = 0;
	private static final int STATE_OFF = 1;
	private int mState;
	private int mTimer;	
	
	public static DC3DMesh smMeshOn;
	public static DC3DMesh smMeshOff;
	public static DC3DMesh smCollisionMesh;
	
	/**
	 * These are half extents of the collision rectangle; the long side lies along X for rotations
	 * 1 and 3 and along Z otherwise.
	 */
	private float SIDE_X;
	private float SIDE_Z;
	
	// Bounding spheres
	
		protected float mMovingPartBoundingX; 
		protected float mMovingPartBoundingY;
		protected float mMovingPartBoundingZ;
		protected float mMovingPartBoundingRadius;
		
	// Laser particles
	protected ParticleSystemLaserBeam mLaserParticles; 

	
	public static void loadMesh() { 
		smMeshOn = new DC3DMesh();
		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_LASER_GATE_ON);
		smMeshOn.createFromFile(bytes);
		
		smMeshOff = new DC3DMesh();
		bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_LASER_GATE_OFF);
		smMeshOff.createFromFile(bytes);
		
	
		smCollisionMesh = new DC3DMesh();
		bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_LASER_COLLISION);
		smCollisionMesh.createFromFile(bytes);
	}


	public ObjectLaserGate(float x, float y, float z, int rot, Engine3D engine) {
		super(13, x, y, z, rot);
		// Set box
		if (mRotation == 1 || mRotation == 3) {
			SIDE_X = GameEngine.WORLD_SCALE*25.0f;
			SIDE_Z = GameEngine.WORLD_SCALE*2.5f;
		} else {
			SIDE_X = GameEngine.WORLD_SCALE*2.5f;
			SIDE_Z = GameEngine.WORLD_SCALE*25.0f;			
		}
		// Set bounding sphere
		calculateBoundingSphere();
		// Laser particles
		mLaserParticles = new ParticleSystemLaserBeam(engine.getTrackSceneManager(), engine.smFireflyParticleMesh, rot);
		mLaserParticles.setOrigin(mX, mY, mZ);
		mLaserParticles.reset();
		mLaserParticles.restartCounters();
	}
	
	@Override
	public void update(int dt) {
		// Update particles
		mLaserParticles.update(dt);
		// Update timer and state
		if (GameEngine.isBallOnLaser) {
			// The state is set directly, bypassing switchState, so the particle counters and
			// enabling are not touched. The timer still grows at five times dt: at dt 20 for 30
			// frames it reaches 3000, so once the flag clears, the next check, with the timer
			// above 3000, turns the gate off at once.
			mTimer += dt * 5;
			mState = STATE_ON;			
		} else {
			mTimer += dt;
			switch (mState) {
				case STATE_ON:
					if (mTimer > STATE_ON_DURATION) {
						switchState(STATE_OFF);
					}
				break;
				case STATE_OFF:
					if (mTimer > STATE_OFF_DURATION) {
						switchState(STATE_ON);
					}
				break;
			}
		}
	}
	
	private void switchState(int newState) {	
		mLaserParticles.restartCounters();
		mState = newState; 
		mTimer = 0;
		// Particles are shown only in the on state.
		mLaserParticles.setEnabled(mState == STATE_ON);
	}

	
	
	@Override
	public void render(Engine3D engine) {
		// Render mesh
		DC3DMesh mesh;
		if (mState == STATE_ON) {
			mesh = smMeshOn;
		} else {
			mesh = smMeshOff;
		}
		// A new node is added on every render call.
		DC3DSceneNode node = engine.getSceneManager().addNode();
		node.attachMesh(mesh);
		node.getTransform().postTranslateFast(mX, mY, mZ);
        if (mRotation > 0) {
            node.getTransform().postRotate(0.25f * mRotation, 0, 1, 0);
        }
		node.getTransform().postScale(GameEngine.WORLD_SCALE,GameEngine.WORLD_SCALE,GameEngine.WORLD_SCALE);
		
		setBoundingSphere(node);
		
	}

	@Override
	public void renderParticles(Engine3D engine) {
			// Render particles
			mLaserParticles.render();
	}

	public boolean collides(float ballX, float ballY, float ballZ) {
		// The bounds are inclusive and ballY is ignored, so only the horizontal footprint counts;
		// at rotation 0 the ball collides when it is within 2.5 world-scaled units of mX and 25 of
		// mZ.
		return (ballX >= mX - SIDE_X) && (ballX <= mX + SIDE_X) 
			&& (ballZ >= mZ - SIDE_Z) && (ballZ <= mZ + SIDE_Z);
	}

	public boolean isOn() {
		return mState == STATE_ON;
	}
	

	@Override
	public void reset() {
		// Each reset starts the gate in the off state with the timer at zero and the particles
		// hidden.
		switchState(STATE_OFF);
	}
	
	@Override
	public DC3DMesh getMesh() {
		return smMeshOn;
	}
	@Override
	public DC3DMesh getCollisionMesh() {
		return smCollisionMesh;
	}
}
