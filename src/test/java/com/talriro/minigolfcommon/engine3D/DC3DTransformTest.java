/*
 * Exercises four parts of DC3DTransform: the direction of rotation, the order in which chained
 * post operations reach a point, quaternion rotation and the general inverse. Each test compares
 * transformed points or whole matrices within 1e-5.
 */
package com.talriro.minigolfcommon.engine3D;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Column-major matrix: turns in glRotatef's direction, post ops applied last-first, a general inverse. */
public class DC3DTransformTest {

	private static void assertPoint(float x, float y, float z, DC3DTransform t, DC3DVec4f p) {
		t.transform(p);
		assertEquals(x, p.x, 1e-5f);
		assertEquals(y, p.y, 1e-5f);
		assertEquals(z, p.z, 1e-5f);
	}

	@Test
	public void quarterTurnAboutYTakesXToMinusZ() {
		DC3DTransform t = new DC3DTransform();
		// The angle is in turns, so 0.25 is 90 degrees; the turn is counter-clockwise about +y,
		// which takes +x to -z.
		t.postRotate(0.25f, 0, 1, 0);
		assertPoint(0, 0, -1, t, new DC3DVec4f(1, 0, 0, 1));
	}

	@Test
	public void postOperationsActOnThePointInReverseOrder() {
		// (1,0,0) scaled to (2,0,0), moved to (3,0,0), turned to (0,0,-3), moved to (1,2,0)
		DC3DTransform t = new DC3DTransform();
		t.postTranslate(1, 2, 3);
		t.postRotate(0.25f, 0, 1, 0);
		t.postTranslate(1, 0, 0);
		t.postScale(2, 2, 2);
		assertPoint(1, 2, 0, t, new DC3DVec4f(1, 0, 0, 1));
	}

	@Test
	public void unnormalisedQuaternionTurnsLikeAxisAngle() {
		DC3DTransform q = new DC3DTransform();
		// The quaternion (0, sin45°, 0, cos45°) is a 90-degree turn about y, and doubling every
		// component must give the same matrix.
		q.postRotateQuat(0, 2 * (float)Math.sin(Math.PI / 4), 0, 2 * (float)Math.cos(Math.PI / 4));
		DC3DTransform r = new DC3DTransform();
		r.postRotate(0.25f, 0, 1, 0);
		assertArrayEquals(r.getMatrix(), q.getMatrix(), 1e-5f);
	}

	@Test
	public void invertUndoesScaledRotationTranslation() {
		DC3DTransform m = new DC3DTransform();
		m.postTranslate(3, -1, 2);
		// Axis (1,2,3) is not unit length and the scale is not uniform, so the matrix is not
		// orthonormal and only a general inverse undoes it.
		m.postRotate(0.1f, 1, 2, 3);
		m.postScale(2, 0.5f, 3);
		DC3DTransform inv = new DC3DTransform(m);
		inv.invert();
		// m multiplied by its inverse must equal a fresh identity transform.
		m.mulRight(inv);
		assertArrayEquals(new DC3DTransform().getMatrix(), m.getMatrix(), 1e-5f);
	}
}
