/*
 * Drives the start Activity through GameDriver, starting with no saved career, and checks two
 * paths: a first launch must go through the language screen, and a later launch with the saved
 * record must skip it. Each test creates a GameDriver and waits on DCMinigolf3D's static game
 * state. It reads the saved career through Toolkit.readRecord and ends with finish. The career
 * file is deleted before every test, so each test begins as a first launch.
 */
package com.talriro.minigolfcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.GLRenderer;
import com.talriro.minigolfcommon.game.GameEngine;
import com.talriro.minigolfcommon.game.MenusWindowsManager;
import com.talriro.minigolfcommon.game.Toolkit;

import glstub.ShadowGLSurfaceView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The start: language screen on the first launch, splash, intro loading, main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void firstLaunch() {
		// Without this, a career saved by an earlier test would skip the language screen that the
		// first two tests wait for.
		RuntimeEnvironment.getApplication().deleteFile("iPhoneCareer");
	}

	@Test
	public void firstLaunchChoosesALanguageAndReachesTheMainMenu() {
		GameDriver game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_INITIAL_LANGUAGE_SCREEN);
		game.tap(30, 125); // the left part of the second row
		game.waitFor("splash", () -> DCMinigolf3D.getGameState() != DCMinigolf3D.GS_INITIAL_LANGUAGE_SCREEN);
		// Tapping the second row saves language index 1, and in that language getText(0) later
		// reads "Français".
		assertEquals(1, savedLanguage());
		assertEquals("music stays on", 1, Toolkit.readRecord("iPhoneCareer")[0]);

		game.waitForState(DCMinigolf3D.GS_MENU);
		assertTrue(MenusWindowsManager.isMainMenu());
		assertEquals("Français", Toolkit.getText(0));
		assertFalse("level 0 is loaded", GameEngine.getCurrentCourse().mWaypoints.isEmpty());
		ShadowGLSurfaceView gl = Shadow.extract(game.view());
		int frames = gl.getFrameCount();
		game.idle(500);
		// More than five new frames during 500 ms of idling shows that the renderer keeps drawing
		// after the menu appears.
		assertTrue("the menu scene keeps drawing", gl.getFrameCount() > frames + 5);
		game.finish();
	}

	@Test
	public void savedLanguageSkipsTheLanguageScreenNextTime() {
		GameDriver game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_INITIAL_LANGUAGE_SCREEN);
		// Two presses of key 20 and then 23 leave language index 2 saved, as the checks after the
		// second launch expect.
		game.key(20);
		game.key(20);
		game.key(23);
		game.waitForState(DCMinigolf3D.GS_MENU);
		game.finish();

		// The second launch reuses the career written by the first one, and every state it passes
		// through is collected so the language screen's absence can be checked.
		Set<Integer> states = new HashSet<>();
		boolean[] logoWaited = {false};
		game = new GameDriver();
		game.waitFor("main menu", () -> {
			int state = DCMinigolf3D.getGameState();
			states.add(state);
			// the splash counts smTimer up to its 1000 ms wait, unless a key or tap skips it
			logoWaited[0] |= state == DCMinigolf3D.GS_DCHOC_SPLASH && DCMinigolf3D.smTimer > 300
					&& DCMinigolf3D.smTimer < 1000;
			return state == DCMinigolf3D.GS_MENU;
		});
		assertTrue("the logo shows its second", logoWaited[0]);
		assertFalse(states.contains(DCMinigolf3D.GS_INITIAL_LANGUAGE_SCREEN));
		assertEquals(2, Toolkit.getSelectedLanguageIndex());
		assertEquals(2, savedLanguage());
		game.finish();
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensGetTheTabletScaling() {
		GameDriver game = new GameDriver();
		// The "large" qualifier alone selects the tablet scaling type once the driver has started
		// the Activity.
		assertEquals(GLRenderer.ST_TABLET, GLRenderer.getScalingType());
		game.finish();
	}

	/** The language index in the saved career (bytes 2-5). */
	static int savedLanguage() {
		byte[] r = Toolkit.readRecord("iPhoneCareer");
		// The four bytes form a big-endian int: bytes 0,0,0,2 give (0<<24)|(0<<16)|(0<<8)|2 = 2.
		return ((r[2] & 0xff) << 24) | ((r[3] & 0xff) << 16) | ((r[4] & 0xff) << 8) | (r[5] & 0xff);
	}
}
