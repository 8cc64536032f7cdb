package com.talriro.minigolfcommon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talriro.minigolfcommon.game.DCMinigolf3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): runs the start Activity under Robolectric and prints each game
 * state it enters. On the first-launch language screen it picks the first language with the
 * D-pad's select key, as a user would. -Dseconds=N sets how long it runs (default 30).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void run() throws Exception {
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
		ActivityController<MiniGolfActivity> c = Robolectric.buildActivity(MiniGolfActivity.class).setup();
		int last = -2;
		boolean chose = false;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			int state = DCMinigolf3D.getGameState();
			if (state != last) {
				System.out.println("game state " + state);
				last = state;
			}
			if (state == DCMinigolf3D.GS_INITIAL_LANGUAGE_SCREEN && !chose) {
				Thread.sleep(500);
				c.get().onKeyDown(23, new android.view.KeyEvent(0, 23));
				c.get().onKeyUp(23, new android.view.KeyEvent(1, 23));
				chose = true;
			}
			Thread.sleep(20);
		}
		c.pause().stop().destroy();
	}
}
