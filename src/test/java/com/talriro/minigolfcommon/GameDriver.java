package com.talriro.minigolfcommon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.GLRenderer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives the game from its start Activity as a user would: touches and keys go through the view
 * and the Activity, at positions given in the game's 480x320 base space, while the game thread
 * and the GL stand-in run on their own.
 */
public class GameDriver {

	public final ActivityController<MiniGolfActivity> controller;

	public GameDriver() {
		// the host's part: what a music file holds (two seconds of sound) for Robolectric's player
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		controller = Robolectric.buildActivity(MiniGolfActivity.class).setup();
	}

	public MiniGolfActivity activity() {
		return controller.get();
	}

	public View view() {
		return ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Saves a career as DCMinigolf3D.saveForIPhone lays it out: English chosen, the swing and
	 * rotation tutorials seen, the map's tutorials as given, these first challenge scores.
	 */
	public static void saveCareer(boolean music, boolean sounds, int character, boolean mapTutorialsSeen, int... scores) {
		ByteBuffer b = ByteBuffer.allocate(127);
		b.put((byte) (music ? 1 : 0)).put((byte) (sounds ? 1 : 0)).putInt(0);
		for (int i = 0; i < 28; i++) {
			b.putInt(i < scores.length ? scores[i] : 0);
		}
		byte map = (byte) (mapTutorialsSeen ? 1 : 0);
		b.putInt(character).put((byte) 0).put((byte) 0).put(map).put(map).put((byte) 1);
		try {
			Files.write(RuntimeEnvironment.getApplication().getFileStreamPath("iPhoneCareer").toPath(), b.array());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Lets the UI thread run for ms milliseconds. */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	public void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				String state = " (game state " + DCMinigolf3D.getGameState() + ")";
				try {
					finish(); // so the game thread ends and the next test's game can start
				} finally {
					fail("timed out waiting for " + what + state);
				}
			}
			idle(10);
		}
	}

	/** Waits for the game state, then a moment, as a user waits to see a screen. */
	public void waitForState(int state) {
		waitFor("state " + state, () -> DCMinigolf3D.getGameState() == state);
		idle(300);
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(100);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(300);
	}

	public void drag(int x0, int y0, int x1, int y1) {
		drag(x0, y0, x1, y1, () -> true);
	}

	/** Drags, then holds the finger still until release says to lift it. */
	public void drag(int x0, int y0, int x1, int y1, BooleanSupplier release) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		idle(60);
		for (int i = 1; i <= 8; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
			idle(60);
		}
		waitFor("the moment to release", release);
		touch(MotionEvent.ACTION_UP, x1, y1);
		idle(300);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, GLRenderer.scaleToCurrentWidth(x),
				GLRenderer.scaleToCurrentHeight(y), 0);
		view().dispatchTouchEvent(e);
		e.recycle();
	}

	public void key(int keyCode) {
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(50);
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(300);
	}

	/** Leaves the app the way Android does: pause, stop, destroy. */
	public void finish() {
		controller.pause().stop().destroy();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
