package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.talriro.minigolfcommon.GameDriver;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pause menu in play: resume, music and sound, quit to the map, back to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {

	@Test
	public void pauseMenuResumesTogglesSoundAndLeavesWithConfirmation() throws IOException {
		GameDriver game = PlayTest.launch(0);
		PlayTest.startChallenge(game, 0);
		PlayTest.skipPreview(game);
		game.tap(460, 15);
		game.waitForState(DCMinigolf3D.GS_PAUSE);
		int timer = GameEngine.smGameStateTimer;
		game.idle(500);
		assertEquals("play stands still", timer, GameEngine.smGameStateTimer);

		tap(game, pauseButton(2));
		tap(game, pauseButton(3));
		assertFalse(SoundManager.getInstance().getMusicEnabled());
		assertFalse(SoundManager.getInstance().getSoundsEnabled());
		byte[] saved = Toolkit.readRecord("iPhoneCareer");
		assertEquals(0, saved[0] | saved[1]);

		tap(game, pauseButton(-1));
		game.waitForState(DCMinigolf3D.GS_PLAY);
		game.key(KeyEvent.KEYCODE_BACK);
		game.waitForState(DCMinigolf3D.GS_PAUSE);
		game.key(KeyEvent.KEYCODE_BACK);
		game.waitForState(DCMinigolf3D.GS_PLAY);
		timer = GameEngine.smGameStateTimer;
		game.idle(300);
		assertTrue("play goes on", GameEngine.smGameStateTimer > timer);

		// Quit, No: the pause menu again; Quit, Yes: the map
		game.tap(460, 15);
		game.waitForState(DCMinigolf3D.GS_PAUSE);
		tap(game, pauseButton(1));
		game.idle(300);
		assertTrue(MenusWindowsManager.isDialogShowing());
		tap(game, confirmation(6, 2));
		game.idle(300);
		assertFalse(MenusWindowsManager.isDialogShowing());
		assertEquals(DCMinigolf3D.GS_PAUSE, DCMinigolf3D.getGameState());
		tap(game, pauseButton(1));
		tap(game, confirmation(6, 1));
		game.waitForState(DCMinigolf3D.GS_MAP_SCREEN);
		assertNotEquals("the quit box closes", MenusTextbox.STATE_OPENED, MenusWindowsManager.mTextboxes[6].getState());

		// Main menu, Yes: the main menu
		PlayTest.startChallenge(game, 0);
		PlayTest.skipPreview(game);
		game.tap(460, 15);
		game.waitForState(DCMinigolf3D.GS_PAUSE);
		tap(game, pauseButton(-2));
		tap(game, confirmation(5, 1));
		game.waitForState(DCMinigolf3D.GS_MENU);
		game.finish();
	}

	/** The pause box's component i (title 0, Quit 1, Music 2, Sound 3, ..., Main menu -2, Back -1). */
	static MenusButton pauseButton(int i) {
		MenusTextbox box = MenusWindowsManager.mTextboxes[3];
		return (MenusButton) box.mComponents.get(i < 0 ? box.mComponents.size() + i : i);
	}

	/** Yes (1) or No (2) of confirmation box 5 (main menu) or 6 (quit to the map). */
	static MenusButton confirmation(int box, int i) {
		return (MenusButton) MenusWindowsManager.mTextboxes[box].mComponents.get(i);
	}

	/** Taps the middle of a button, as placed by its alignment. */
	static void tap(GameDriver game, MenusButton b) {
		game.idle(500);
		int x = b.getX(), y = b.getY(), a = b.getButtonAlignment();
		x -= (a & 8) != 0 ? b.getWidth() : (a & 1) != 0 ? b.getWidth() / 2 : 0;
		y -= (a & 32) != 0 ? b.getHeight() : (a & 2) != 0 ? b.getHeight() / 2 : 0;
		game.tap(x + b.getWidth() / 2, y + b.getHeight() / 2);
	}
}
