package com.talriro.minigolfcommon;

import com.talriro.minigolfcommon.game.DCMinigolf3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the start Activity under Robolectric and prints each game
 * state it enters. On the first-launch language screen it taps the first language, as a user
 * would. -Dseconds=N sets how long it runs (default 30).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	private static final String[] NAMES = { "splash", "main menu", "play", "loading", "intro loading",
			"play intro", "pause", "map", "debriefing", "character selection", "trophies", "reloading",
			"language screen" };

	@Test
	public void run() {
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
		GameDriver game = new GameDriver();
		int last = -2;
		while (System.currentTimeMillis() < end) {
			int state = DCMinigolf3D.getGameState();
			if (state != last) {
				System.out.println("game state " + state + (state >= 0 ? " (" + NAMES[state] + ")" : ""));
				last = state;
				if (state == DCMinigolf3D.GS_INITIAL_LANGUAGE_SCREEN) {
					game.idle(500);
					game.tap(240, 85);
				}
			}
			game.idle(20);
		}
		game.finish();
	}
}
