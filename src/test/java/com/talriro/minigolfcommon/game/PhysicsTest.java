/*
 * Builds terrain from quads, hands it to the native physics through PhysicsAPI and runs the ball
 * through logic steps. The per-step flags and the ball's transform are read back to check rolling
 * on grass and sand, slopes, borders, the cup and an animated box. Quads accumulate in the vertex
 * and material lists until loadTerrain flattens and clears them. shoot resets the ball and calls
 * run, which records the values the assertions read. initPhysics in setUp precedes any terrain or
 * body call, and destroyPhysics ends each test.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native physics driven as GameEngine.updatePlay and BallObject.updateObject drive it, on
 * terrain built as Engine3D.loadLevel builds it (world units, Y up, CCW seen from above). It runs
 * in Robolectric's class loader, the one the game loads the library in (a JVM loads a native
 * library in one class loader only).
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsTest {
	private final List<float[]> mVertices = new ArrayList<>();
	private final List<Byte> mMaterials = new ArrayList<>();
	private final PhysicsParameterStack mStack = new PhysicsParameterStack();
	private final float[] mVelocity = new float[16];
	/**
	 * The ball's transform, read each step; the tests take x at index 12 and height at index 13.
	 */
	private final float[] mTransform = new float[16];
	/**
	 * Flags gathered over the last run; mColliding is overwritten each step before it decides the
	 * force.
	 */
	private boolean mColliding, mSawHole, mSawSand, mSawBorder;
	private float mMaxX, mBorderNormalX;

	@BeforeClass
	public static void loadLibrary() {
		PhysicsAPI.init();
	}

	@Before
	public void setUp() {
		PhysicsAPI.initPhysics(-34f, 1.6f, 0.4f, 0.0002f, 0.009f);
		PhysicsAPI.setMaterialProperties(0, 0.7f, 0.00008f);
		PhysicsAPI.setMaterialProperties(2, 0.1f, 1.0f);
		PhysicsAPI.setMaterialProperties(5, 0.7f, 0.75f);
		PhysicsAPI.setMaterialProperties(3, 2.0f, 0.015f);
		PhysicsAPI.setMaterialProperties(1, 0.7f, 0.00008f);
		mColliding = true;
	}

	@After
	public void tearDown() {
		PhysicsAPI.destroyPhysics();
	}

	@Test
	public void ballOnGrassRollsAndComesToRest() {
		float strong = roll(34.8f, 0);
		assertTrue("strong shot rolled " + strong, strong > 50 && strong < 70);
		float weak = roll(5f, 0);
		assertTrue("weak shot rolled " + weak, weak > 1 && weak < 10);
	}

	@Test
	public void sandIsReportedAndSlowsTheBallMore() {
		float grass = roll(34.8f, 0);
		assertFalse(mSawSand);
		float sand = roll(34.8f, 3);
		assertTrue(mSawSand);
		assertTrue("sand " + sand + ", grass " + grass, sand < grass * 0.5f);
	}

	@Test
	public void slopeRollsTheBallDown() {
		float t = (float) Math.tan(Math.toRadians(20));
		flat(-20, 0, 0, 0);
		quad(0, 0, 0, -20, 0, 0, 20, 40, 40 * t, 20, 40, 40 * t, -20);
		loadTerrain();
		// Placed at x 10 just above the slope surface, whose height there is 10 * tan 20 degrees.
		// With no impulse, the ball must roll back down below x 5.
		PhysicsAPI.setRigidBodyPosition(0, 10, 10 * t + 0.82f, 0);
		run(100);
		assertTrue(mTransform[12] < 5);
	}

	@Test
	public void borderBouncesTheBallBack() {
		flat(-40, 200, 0, 0);
		// A wall of material 2 standing upright at x 10, 1.6 high, across the whole green.
		quad(2, 10, 0, -20, 10, 1.6f, -20, 10, 1.6f, 20, 10, 0, 20);
		loadTerrain();
		shoot(15f);
		assertTrue(mSawBorder);
		// The reported border normal points along -X, back toward where the ball came from.
		assertEquals(-1f, mBorderNormalX, 0.01f);
		assertTrue(mMaxX < 9.3f);
		assertTrue(mTransform[12] < 5);
	}

	@Test
	public void slowBallDropsIntoTheCupAndFastOneSkips() {
		buildCup(8);
		shoot(8f);
		assertTrue(mSawHole);
		// The pit floor is at y -1 and a resting ball sits 0.8 above the surface, so a holed ball
		// settles near -0.2.
		assertEquals(-0.2f, mTransform[13], 0.05f);

		setUp();
		buildCup(8);
		shoot(34.8f);
		assertFalse(mSawHole);
		assertTrue(mTransform[12] > 20);
	}

	@Test
	public void animatedBoxStopsTheBallUnlessInactive() {
		flat(-40, 200, 0, 0);
		loadTerrain();
		PhysicsAPI.addBoxGeometryToAnimatedBody(0, 1, 8, 10, 2);
		PhysicsAPI.setAnimatedBodyActive(0, true);
		PhysicsAPI.setAnimatedBodyPosition(0, 10, 0, 0);
		shoot(10f);
		assertTrue(mSawBorder);
		assertTrue(mMaxX < 8.8f);

		// Once deactivated, the same body no longer blocks, and the ball runs past x 11.
		PhysicsAPI.setAnimatedBodyActive(0, false);
		shoot(10f);
		assertTrue(mMaxX > 11);
	}

	/** A flat green of the material, a shot along +X; the ball must come to rest. */
	private float roll(float impulse, int material) {
		setUp();
		flat(-20, 200, 0, material);
		loadTerrain();
		shoot(impulse);
		PhysicsAPI.getRigidBodyVelocity(0, mVelocity);
		assertEquals(0f, Math.abs(mVelocity[0]) + Math.abs(mVelocity[1]) + Math.abs(mVelocity[2]), 0.01f);
		// The resting height equals the start height 0.8 over a green at y 0.
		assertEquals(0.8f, mTransform[13], 0.01f);
		return mTransform[12];
	}

	/** Green at y = 0 around a square pit (material 1) of half size 1.5 and depth 1. */
	private void buildCup(float cx) {
		float h = 1.5f;
		flat(-20, cx - h, 0, 0);
		flat(cx + h, 200, 0, 0);
		quad(0, cx - h, 0, -20, cx - h, 0, -h, cx + h, 0, -h, cx + h, 0, -20);
		quad(0, cx - h, 0, h, cx - h, 0, 20, cx + h, 0, 20, cx + h, 0, h);
		quad(1, cx - h, -1, -h, cx - h, -1, h, cx + h, -1, h, cx + h, -1, -h);
		for (float e : new float[] {-h, h}) {
			quad(1, cx + e, -1, -h, cx + e, 0, -h, cx + e, 0, h, cx + e, -1, h);
			quad(1, cx - h, -1, e, cx - h, 0, e, cx + h, 0, e, cx + h, -1, e);
		}
		loadTerrain();
	}

	/** The strip x0..x1 across z = -20..20 at height y. */
	private void flat(float x0, float x1, float y, int material) {
		quad(material, x0, y, -20, x0, y, 20, x1, y, 20, x1, y, -20);
	}

	/** Two triangles over the corners p0..p3 (counter-clockwise seen from above for ground). */
	private void quad(int material, float... p) {
		// Index order 0,1,2 and 0,2,3 splits the quad along the diagonal p0-p2, and each triangle
		// gets one material byte.
		for (int i : new int[] {0, 1, 2, 0, 2, 3}) {
			mVertices.add(new float[] {p[i * 3], p[i * 3 + 1], p[i * 3 + 2]});
		}
		mMaterials.add((byte) material);
		mMaterials.add((byte) material);
	}

	private void loadTerrain() {
		int n = mVertices.size();
		float[] xyz = new float[n * 3];
		// Indices are just 0..n-1, so no vertex is shared; being shorts, they limit a terrain to
		// 32767 vertices.
		short[] indices = new short[n];
		byte[] materials = new byte[n / 3];
		for (int i = 0; i < n; i++) {
			System.arraycopy(mVertices.get(i), 0, xyz, i * 3, 3);
			indices[i] = (short) i;
		}
		for (int i = 0; i < materials.length; i++) {
			materials[i] = mMaterials.get(i);
		}
		PhysicsAPI.setTerrainMesh(n, xyz, n, indices, materials);
		// Cleared so the next terrain starts from no quads.
		mVertices.clear();
		mMaterials.clear();
	}

	/** The ball from the origin along +X, then 300 logic steps (about 11 s of physics). */
	private void shoot(float impulse) {
		PhysicsAPI.setRigidBodyPosition(0, 0, 0.8f, 0);
		PhysicsAPI.setRigidBodyVelocity(0, 0, 0, 0);
		PhysicsAPI.setRigidBodyAngularMomentum(0, 0, 0, 0);
		// Position, velocity and angular momentum are reset first, so an earlier shot leaves no
		// motion behind.
		PhysicsAPI.giveRigidBodyImpulse(0, impulse, 0, 0);
		run(300);
	}

	/** Logic steps as GameEngine.updatePlay and BallObject.updateObject make them. */
	private void run(int steps) {
		mSawHole = mSawSand = mSawBorder = false;
		mMaxX = -1000;
		for (int s = 0; s < steps; s++) {
			PhysicsAPI.preUpdate();
			for (int i = 0; i < 4; i++) {
				// Four substeps of 0.009 s make each logic step 0.036 s.
				PhysicsAPI.updateStep(0.009f);
			}
			PhysicsAPI.postUpdate();
			mStack.reset();
			// The pops must follow the order postUpdate pushes: hole, sand, a byte the test skips,
			// border and colliding, then a border normal x only when on a border.
			mSawHole |= mStack.popByte() == 1;
			boolean onSand = mStack.popByte() == 1;
			mStack.popByte();
			boolean onBorder = mStack.popByte() == 1;
			mColliding = mStack.popByte() == 1;
			mSawSand |= onSand;
			mSawBorder |= onBorder;
			if (onBorder) {
				mBorderNormalX = mStack.popFloat();
			}

			PhysicsAPI.getRigidBodyVelocity(0, mVelocity);
			// Below a squared speed of 40 (about 6.3), velocity is scaled by 0.96 each step. Sand
			// multiplies in another 0.9, so a slow ball on sand keeps 0.96 * 0.9 = 0.864.
			float slow = mVelocity[0] * mVelocity[0] + mVelocity[1] * mVelocity[1] + mVelocity[2] * mVelocity[2] < 40 ? 0.96f : 1;
			slow *= onSand ? 0.9f : 1;
			PhysicsAPI.setRigidBodyVelocity(0, mVelocity[0] * slow, mVelocity[1] * slow, mVelocity[2] * slow);
			// A downward force of 15 is set only while the colliding flag is clear.
			PhysicsAPI.setRigidBodyForce(0, 0, mColliding ? 0 : -15f, 0);
			PhysicsAPI.getRigidBodyTransform(0, mTransform);
			mMaxX = Math.max(mMaxX, mTransform[12]);
		}
	}
}
