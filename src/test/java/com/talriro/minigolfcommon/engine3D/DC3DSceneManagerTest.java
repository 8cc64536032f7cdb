/*
 * Round-trips a touched pixel through MousePicker.unprojectPoint and
 * DC3DSceneManager.projectPoints2D with the same camera, and expects it to land back within 0.05
 * pixel.
 */
package com.talriro.minigolfcommon.engine3D;

import static org.junit.Assert.assertEquals;

import com.talriro.minigolfcommon.game.GLRenderer;
import com.talriro.minigolfcommon.game.MousePicker;

import org.junit.Test;

/** The drag origin and power rest on projecting world points to the pixels the player touches. */
public class DC3DSceneManagerTest {

	@Test
	public void worldPointProjectsOntoThePixelItIsPickedFrom() {
		// The renderer's static size is set to 800×480 while the picker is given 480×320, and the
		// round trip must still return (300,250).
		GLRenderer._width = 800;
		GLRenderer._height = 480;
		DC3DSceneManager scene = new DC3DSceneManager();
		DC3DCamera cam = scene.getCamera();
		cam.setPerspectiveProjection(20, 800 / 480f, 10, 600);
		cam.setCameraLookTarget(0, 50, 110, 0, 0.8f, 18, 0, 1, 0);

		MousePicker picker = new MousePicker();
		picker.unprojectPoint(300, 250, 480, 320, cam, 0.8f);
		float[] p = { picker.getClickPointX(), picker.getClickPointY(), picker.getClickPointZ(), 1 };
		scene.projectPoints2D(p, 1);
		assertEquals(300, p[0], 0.05f);
		assertEquals(250, p[1], 0.05f);
	}
}
