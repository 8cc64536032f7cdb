/*
 * Unprojects a pixel through a perspective camera, then projects the resulting world point back
 * and checks that it lands on the same pixel.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talriro.minigolfcommon.engine3D.DC3DCamera;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;
import com.talriro.minigolfcommon.engine3D.DC3DVec4f;

import org.junit.Test;

/** The camera's projection and view, inverted, take a screen point back onto the world. */
public class MousePickerTest {

	@Test
	public void unprojectedPointProjectsBackOntoTheSamePixel() {
		GLRenderer._width = 480;
		GLRenderer._height = 320;
		DC3DCamera cam = new DC3DCamera();
		cam.setPerspectiveProjection(20, 1.5f, 10, 600);
		cam.setCameraLookTarget(20, 40, 60, 10, 0, 0, 0, 1, 0);
		float[] view = cam.getCameraTransform().clone();

		MousePicker picker = new MousePicker();
		picker.unprojectPoint(300, 200, 480, 320, cam, 1);
		// Picking must leave the camera's view transform exactly as it was.
		assertArrayEquals(view, cam.getCameraTransform(), 0);

		DC3DTransform pv = new DC3DTransform();
		pv.copyFrom(cam.getProjectionTransform());
		DC3DTransform v = new DC3DTransform();
		v.copyFrom(view);
		pv.mulRight(v);
		DC3DVec4f p = new DC3DVec4f(picker.getClickPointX(), picker.getClickPointY(), picker.getClickPointZ(), 1);
		pv.transform(p);
		// The perspective divide gives normalized coordinates; x maps -1..1 onto 0..480, while y
		// is flipped onto 320..0 because screen y grows downward.
		assertEquals(300, (p.x / p.w + 1) * 240, 1e-2f);
		assertEquals(200, (1 - p.y / p.w) * 160, 1e-2f);
	}
}
