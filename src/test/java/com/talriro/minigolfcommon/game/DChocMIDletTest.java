/*
 * Drives the game thread through a stub subclass that logs events instead of playing. Starting the
 * app alone runs nothing until the GL view resumes, which delivers event 2 and then the first
 * logic update. Pausing stops the updates, and restarting appends events 0 and 1 and resumes them.
 * Destroying clears the shared instance.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game thread starts with app event 2 once GL draws, then loops logicUpdate until paused. */
@RunWith(RobolectricTestRunner.class)
public class DChocMIDletTest {

	/** Records app events, pointer events and the first logic update. */
	static class RecordingMIDlet extends DChocMIDlet {
		/**
		 * Synchronized because the game thread appends while the test thread reads and compares
		 * the list.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		volatile int updates;

		public void logicUpdate(int realDeltaTime) {
			// Only the first update is logged, so the list stays comparable however many updates
			// run.
			if (updates++ == 0) {
				calls.add("update");
			}
			try {
				// Each update lasts at least 5 ms, which bounds how many can happen between two
				// reads of the counter.
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
		public void appEventOccurred(int event) { calls.add("event" + event); }
		public void pointerEventOccurred(int x, int y, int type) { calls.add(x + "," + y + "," + type); }
		public void keyEventOccurred(int keyCode, int type) { calls.add("key" + keyCode + "," + type); }
		public void doDraw(GraphicsGL g) { }
		public void handlePointerEvents(int dt) { }
		public void touchEventOccurred(int[][] touches, int[] gestures) { }
		public IMenu getNewMenuObject() { return null; }
		public String[][] getHighscoreTables() { return null; }
		public String getFormattedScore(int table, int column, int score) { return null; }
	}

	private static void waitUntilMore(RecordingMIDlet m, int updates) throws InterruptedException {
		// Polls every 20 ms for up to about 10 s until the counter passes the given value. On
		// timeout it returns quietly and the caller's assertion reports the failure.
		for (int i = 0; i < 500 && m.updates <= updates; i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void loopStartsAfterEvent2AndStopsOnPause() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Toolkit.SetCurrentActivity(activity);
		MiniGolfGLSurfaceView view = new MiniGolfGLSurfaceView(activity);
		RecordingMIDlet m = new RecordingMIDlet();
		m.doStartApp();
		Thread.sleep(500);
		assertTrue(m.calls.isEmpty());
		view.onResume();
		waitUntilMore(m, 0);
		assertEquals(Arrays.asList("event2", "update"), m.calls);

		m.doPauseApp();
		int updates = m.updates;
		Thread.sleep(200);
		// One update may already be under way when the pause lands, hence the allowance of one.
		assertTrue(m.updates <= updates + 1);

		m.doStartApp();
		waitUntilMore(m, m.updates);
		assertEquals(Arrays.asList("event2", "update", "event0", "event1"), m.calls);
		assertTrue(m.updates > updates + 1);

		m.doDestroyApp(true);
		assertNull(DChocMIDlet.getInstance());
		view.onPause();
	}
}
