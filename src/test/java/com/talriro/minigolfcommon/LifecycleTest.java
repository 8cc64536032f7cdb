/*
 * Exercises the Activity lifecycle through Robolectric's controller, with SoundTest.Pool standing
 * in for the sound pools. Pausing during play must switch the game to its pause state with the
 * pause menu as root, stop the music and release every recorded pool. Resuming must wait for
 * GLRenderer's reload, after which the in-game music returns. The second test destroys the game,
 * checks that the DChocMIDlet instance is cleared, and relaunches it: a new game must pass its
 * splash, skip the language screen because a language is saved, and leave a single thread named
 * Game.
 */
package com.talriro.minigolfcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.DChocMIDlet;
import com.talriro.minigolfcommon.game.GLRenderer;
import com.talriro.minigolfcommon.game.MenusWindowsManager;
import com.talriro.minigolfcommon.game.ResourceIDs;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app paused, resumed and destroyed through Robolectric's activity controller. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.Pool.class)
public class LifecycleTest {

	@Test
	public void pauseInPlayOpensThePauseMenuAndReleasesSoundsResumeReloadsAndPlayGoesOn() {
		SoundTest.listen();
		GameDriver.saveCareer(true, true, 0, true);
		GameDriver game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_MENU);
		SoundTest.play(game);
		String music = SoundTest.file(ResourceIDs.RID_SND_MUSIC_INGAME_CAMELOT);
		assertEquals(music, SoundTest.music());

		game.controller.pause();
		assertEquals(DCMinigolf3D.GS_PAUSE, DCMinigolf3D.getGameState());
		// Group 1 of MenusWindowsManager is the pause menu, so it must be the root component right
		// after pause.
		assertSame("the pause menu", MenusWindowsManager.mGroups[1], MenusWindowsManager.getRootComponent());
		assertNull(SoundTest.music());
		assertTrue("the sounds are released", SoundTest.Pool.pools.stream().allMatch(p -> p.released));

		// A one-element array lets the lambda keep state between polls: it latches once a reload
		// is seen, so the wait ends only after a reload has both started and finished, not when
		// none has begun yet.
		boolean[] reloading = { false };
		game.controller.resume();
		game.waitFor("the GL resources reloaded", () -> {
			reloading[0] |= GLRenderer.isReloading();
			return reloading[0] && !GLRenderer.isReloading();
		});
		game.controller.windowFocusChanged(true); // as the window gets the focus back
		assertEquals(music, SoundTest.music());
		// Back on the pause menu returns to play.
		game.key(android.view.KeyEvent.KEYCODE_BACK);
		game.waitForState(DCMinigolf3D.GS_PLAY);
		game.finish();
	}

	@Test
	public void destroyAndLaunchAgainStartsANewGameWithTheSavedProgress() {
		GameDriver.saveCareer(true, true, 0, true);
		GameDriver game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_MENU);
		SoundTest.play(game);
		// The first instance is kept to show that the relaunch builds a new one, and finish must
		// clear the static instance.
		DChocMIDlet first = DChocMIDlet.getInstance();
		game.finish();
		assertNull(DChocMIDlet.getInstance());

		game = new GameDriver();
		assertNotSame(first, DChocMIDlet.getInstance());
		// Every state seen while polling is collected, so the splash and any language screen are
		// caught even though the wait ends only at the menu.
		Set<Integer> states = new HashSet<>();
		game.waitFor("the main menu", () -> {
			states.add(DCMinigolf3D.getGameState());
			return DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU;
		});
		assertTrue("a new game starts with its splash", states.contains(DCMinigolf3D.GS_DCHOC_SPLASH));
		assertFalse("the saved language holds", states.contains(DCMinigolf3D.GS_INITIAL_LANGUAGE_SCREEN));
		// Exactly one thread named Game shows that the first game's thread ended on destroy and
		// only the new one runs.
		assertEquals("the old game thread has ended", 1, Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("Game")).count());
		game.finish();
	}
}
