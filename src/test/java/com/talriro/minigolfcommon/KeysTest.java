/*
 * Drives the game by key events alone. Back must step back from the options, the trophies, an open
 * map card and the map to the main menu, and Back there must finish the Activity. D-pad moves and
 * centre select must reach the options, play, a card and its play button, and during play Back
 * must switch between play and pause. Each test first saves a career with English chosen and the
 * tutorials seen, and ends with finish so the game thread stops.
 */
package com.talriro.minigolfcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.MenusWindowsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back on the screens, D-pad and select on menus and cards, through the start Activity. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {

	private static final int BACK = KeyEvent.KEYCODE_BACK;

	@Test
	public void backGoesBackFromEachScreenAndLeavesTheAppAtTheMainMenu() {
		// Music and sounds on, character 0, map tutorials seen and no scores, so Play leads
		// straight to the map.
		GameDriver.saveCareer(true, true, 0, true);
		GameDriver game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_MENU);
		game.idle(700);
		SoundTest.tapMainMenu(game, 3);
		// Button 3 of the main menu is the options, so the root is no longer the main menu.
		assertFalse("the options are open", MenusWindowsManager.isMainMenu());
		game.key(BACK);
		game.waitFor("the main menu", MenusWindowsManager::isMainMenu);
		game.idle(500);
		SoundTest.tapMainMenu(game, 2);
		game.waitForState(DCMinigolf3D.GS_TROPHY_SCREEN);
		game.key(BACK);
		game.waitForState(DCMinigolf3D.GS_MENU);
		game.idle(700);
		SoundTest.tapMainMenu(game, 1);
		game.waitForState(DCMinigolf3D.GS_MAP_SCREEN);
		SoundTest.openFirstCard(game);
		game.key(BACK); // closes the card
		game.idle(500);
		assertEquals(DCMinigolf3D.GS_MAP_SCREEN, DCMinigolf3D.getGameState());
		game.key(BACK);
		game.waitForState(DCMinigolf3D.GS_MENU);
		game.idle(700);
		// The Activity must not be finishing before the last Back, so the assertion after it shows
		// that this key alone left the app.
		assertFalse(game.activity().isFinishing());
		game.key(BACK);
		assertTrue("Back at the main menu leaves the app", game.activity().isFinishing());
		game.finish();
	}

	@Test
	public void dpadAndSelectNavigateTheMenusAndTheCardsAndBackPausesPlay() {
		GameDriver.saveCareer(true, true, 0, true);
		GameDriver game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_MENU);
		game.idle(700);
		// Two steps down from the first button select the third one.
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER); // the third button: options
		assertFalse("the options are open", MenusWindowsManager.isMainMenu());
		game.key(BACK);
		game.waitFor("the main menu", MenusWindowsManager::isMainMenu);
		game.idle(500);
		// Two steps up return the selection to the first button.
		game.key(KeyEvent.KEYCODE_DPAD_UP);
		game.key(KeyEvent.KEYCODE_DPAD_UP);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER); // play
		game.waitForState(DCMinigolf3D.GS_MAP_SCREEN);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER); // the first card
		game.idle(300);
		game.key(KeyEvent.KEYCODE_DPAD_LEFT); // close
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER); // its play button
		game.waitForState(DCMinigolf3D.GS_PLAY);
		// Back during play opens the pause menu, and Back again resumes play.
		game.key(BACK);
		game.waitForState(DCMinigolf3D.GS_PAUSE);
		game.key(BACK);
		game.waitForState(DCMinigolf3D.GS_PLAY);
		game.finish();
	}
}
