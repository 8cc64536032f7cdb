/*
 * Opens the trophy room from the main menu with a career whose first theme is passed. It then
 * opens and closes the close-ups of trophies 0 and 1 in turn, and leaves by the back button.
 * TrophyScreen's private static state, close-up header and back button are read through
 * MenusTest.field, and every wait polls sm_state.
 */
package com.talriro.minigolfcommon;

import static com.talriro.minigolfcommon.MenusTest.field;
import static com.talriro.minigolfcommon.MenusTest.mainMenu;
import static com.talriro.minigolfcommon.MenusTest.tap;
import static org.junit.Assert.assertEquals;

import com.talriro.minigolfcommon.game.CollisionBox;
import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.MenusButton;
import com.talriro.minigolfcommon.game.ResourceManager;
import com.talriro.minigolfcommon.game.Toolkit;
import com.talriro.minigolfcommon.game.TrophyScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trophy room: won and locked trophies, their close-ups, and back. */
@RunWith(RobolectricTestRunner.class)
public class TrophyTest {

	/**
	 * These must equal the sm_state values TrophyScreen itself uses, because closeUp waits on
	 * them.
	 */
	private static final int NORMAL = 0, CLOSE_UP_OPEN = 2; // TrophyScreen's states

	private GameDriver game;

	@After
	public void leave() {
		// JUnit runs this even when an assertion fails, so a started driver is finished. game is
		// null when the test failed before creating it.
		if (game != null) {
			game.finish();
		}
	}

	@Test
	public void aTapShowsATrophysCloseUpAndBackLeadsToTheMenu() throws Exception {
		GameDriver.saveCareer(true, true, 0, true, 1, 1, 1, 1, 1); // the first theme passed: its trophy is won
		game = new GameDriver();
		mainMenu(game);
		CollisionBox trophies = ResourceManager.getAnimation(91).getCollisionBox(2);
		game.tap(trophies.getX() + trophies.getWidth() / 2, trophies.getY() + trophies.getHeight() / 2);
		game.waitForState(DCMinigolf3D.GS_TROPHY_SCREEN);

		closeUp(game, 0);
		// Trophy 0 is won by the saved career, so its header is text 56; trophy 1 is not won and
		// shows text 50.
		assertEquals("won", Toolkit.getText(56), field(TrophyScreen.class, "sm_headerStringCloseUp").toString());
		closeUp(game, 1);
		assertEquals("how to win", Toolkit.getText(50), field(TrophyScreen.class, "sm_headerStringCloseUp").toString());

		tap(game, (MenusButton) field(TrophyScreen.class, "sm_backButton"));
		game.waitForState(DCMinigolf3D.GS_MENU);
	}

	/** Opens trophy i at its layout slot, then closes it with another tap. */
	private static void closeUp(GameDriver game, int i) throws Exception {
		// The trophy slots start at box 2 of animation 122, so trophy i sits in box 2+i and is
		// tapped at that box's centre.
		CollisionBox slot = ResourceManager.getAnimation(122).getCollisionBox(2 + i);
		game.tap(slot.getX() + slot.getWidth() / 2, slot.getY() + slot.getHeight() / 2);
		game.waitFor("close-up", () -> state() == CLOSE_UP_OPEN);
		game.tap(240, 300);
		game.waitFor("trophy room", () -> state() == NORMAL);
	}

	private static int state() {
		// Wraps reflection's checked exceptions so that the waitFor conditions in closeUp can call
		// it.
		try {
			return (Integer) field(TrophyScreen.class, "sm_state");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
