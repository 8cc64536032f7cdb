/*
 * Checks DC3DCamera's look-at view, which normalises the direction and makes up square to it, and
 * its frustum culling of unit-radius spheres given in world space.
 */
package com.talriro.minigolfcommon.engine3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** gluLookAt view from a loose direction and up; frustum planes that cull world-space spheres. */
public class DC3DCameraTest {

	private static DC3DBoundingSphere sphere(float x, float y, float z) {
		DC3DBoundingSphere s = new DC3DBoundingSphere();
		s.mX = x;
		s.mY = y;
		s.mZ = z;
		s.mRadius = 1;
		return s;
	}

	@Test
	public void sphereBehindTheCameraIsCulledAndOneInFrontKept() {
		DC3DCamera c = new DC3DCamera();
		c.setPerspectiveProjection(45, 1.5f, 1, 100);
		// The eye is at (5,2,5) looking toward -z, so the first sphere is 10 units ahead, between
		// near 1 and far 100, and the second is 10 units behind.
		c.setCameraLookTarget(5, 2, 5, 5, 2, -5, 0, 1, 0);
		// The planes come from the projection and the view set above, so this call must follow
		// both.
		c.calculateFrustum();
		assertTrue(c.BoundingSphereInFrustum(sphere(5, 2, -5)));
		assertFalse(c.BoundingSphereInFrustum(sphere(5, 2, 15)));
	}

	@Test
	public void lookDirectionAndUpAreNormalisedAndOrthogonalised() {
		DC3DCamera c = new DC3DCamera();
		// Direction (0,-3,-4) has length 5. Up (0,3,1) minus its part along the direction is
		// (0,1.44,-1.08), which normalises to (0,0.8,-0.6).
		c.setCameraLookAt(1, 2, 3, 0, -3, -4, 0, 3, 1);
		DC3DTransform view = new DC3DTransform();
		view.copyFrom(c.getCameraTransform());
		// eye + direction lies 5 ahead; eye + (0,4,-3), the up made square to it, 5 above
		DC3DVec4f ahead = new DC3DVec4f(1, -1, -1, 1);
		DC3DVec4f above = new DC3DVec4f(1, 6, 0, 1);
		view.transform(ahead);
		view.transform(above);
		assertEquals(0, ahead.x, 1e-5f);
		assertEquals(0, ahead.y, 1e-5f);
		assertEquals(-5, ahead.z, 1e-5f);
		assertEquals(0, above.x, 1e-5f);
		assertEquals(5, above.y, 1e-5f);
		assertEquals(0, above.z, 1e-5f);
	}
}
