package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talriro.minigolfcommon.GameDriver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Par challenges started from the map and played by drag input: camera, strokes, hole out,
 * debriefing, rating and the saved score.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	@Test
	public void parChallengeIsPlayedToTheRatingAndABetterScoreSaved() throws IOException {
		GameDriver game = launch(0, 1, 1, 1, 1);
		startChallenge(game, 0);
		int strokes = 0;
		for (int track = 0; track < 3; track++) {
			skipPreview(game);
			holeOut(game);
			strokes += GameEngine.getStrokeCount();
			game.waitForState(DCMinigolf3D.GS_DEBRIEF);
			assertEquals(GameEngine.getStrokeCount(), DCMinigolf3D.getCurrentChallengeScores()[track]);
			tapContinue(game);
			if (track < 2) {
				int next = MapScreen.getSelectedChallenge().getTrackIndices()[track + 1];
				game.waitFor("the next track", () -> GameEngine.smLoadedLevel == next);
			}
		}
		game.idle(500);
		assertEquals("the rating waits for Continue", DCMinigolf3D.GS_DEBRIEF, DCMinigolf3D.getGameState());
		int score = DebriefingScreen.getScore();
		assertEquals(Math.min(5, 10 - strokes + 1), score);
		tapContinue(game);
		// every Camelot card is now passed: the trophy screen shows the new trophy
		game.waitForState(DCMinigolf3D.GS_TROPHY_SCREEN);
		assertEquals(score, savedScores()[0]);
		assertEquals(score + 4, DCMinigolf3D.getTotalPoints());
		game.finish();
	}

	@Test
	public void cameraTurnsAndZoomsAndAShortDragCancelsTheSwing() throws IOException {
		GameDriver game = launch(0);
		startChallenge(game, 0);
		skipPreview(game);
		Engine3D engine = GameEngine.smEngine3d;
		settle(game);
		float angle = engine.smCamAngle;
		game.drag(20, 300, 120, 300);
		assertEquals("0.003 rad per pixel dragged off the ball", angle + 0.3f, engine.smCamAngle, 0.01f);

		float dist = engine.smCamDist;
		pinch(game, 120, 360, 20, 460);
		assertTrue("spreading two fingers zooms in", engine.smCamDist < dist);
		dist = engine.smCamDist;
		game.key(102);
		assertTrue("L1 zooms out", engine.smCamDist > dist);
		dist = engine.smCamDist;
		game.key(103);
		assertTrue("R1 zooms in", engine.smCamDist < dist);
		assertEquals(GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, GameEngine.getGameState());

		BallObject ball = GameEngine.getBall();
		float[] at = project(ball.getX(), ball.getY(), ball.getZ());
		game.drag(Math.round(at[0]), Math.round(at[1]), Math.round(at[0]), Math.round(at[1]) + 15);
		game.idle(500);
		assertEquals(GameEngine.GAME_ENGINE_STATE_PLAY_IDLE, GameEngine.getGameState());
		assertEquals(0, GameEngine.getStrokeCount());

		// D-pad: up presses the ball, each repeat of the held key pulls the aim one pixel back
		game.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		game.activity().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 1));
		game.idle(300);
		assertEquals(GameEngine.GAME_ENGINE_STATE_PLAY_DRAGGING_TO_SWING, GameEngine.getGameState());
		assertEquals(215, GameEngine.powerValue);
		game.finish();
	}

	@Test
	public void hazardsLoseTheBallToItsLastSpotAndAWorseScoreIsNotSaved() throws IOException {
		GameDriver game = launch(1, 3, 3, 3, 5);
		startChallenge(game, 4);
		for (int track = 0; track < 6; track++) {
			skipPreview(game);
			ObjectGeneric hazard = hazard();
			if (hazard instanceof ObjectFiretrap) {
				// a ball that stops beside the fire is placed past its border
				float z = hazard.mZ - 10 * GameEngine.WORLD_SCALE;
				assertTrue(hazard.isInIllegalArea(hazard.mX, hazard.mY, z));
				assertFalse(hazard.isInIllegalArea(hazard.mX, hazard.mY, z + hazard.getCorrectionZ()));
			}
			if (hazard != null) {
				// the first stroke crosses the laser or fire trap just after it turns on
				BallObject ball = GameEngine.getBall();
				float x = ball.getX(), z = ball.getZ();
				CameraWaypoint cup = (CameraWaypoint) GameEngine.getCurrentCourse().mWaypoints.lastElement();
				stroke(game, cup.mX, cup.mZ, 72, hazard, true);
				game.waitFor("the ball lost", () -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_BALL_DYING);
				game.waitFor("the ball back", () -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE);
				assertEquals(x, ball.getX(), 1e-3f);
				assertEquals(z, ball.getZ(), 1e-3f);
				assertEquals(1, GameEngine.getStrokeCount());
			}
			holeOut(game);
			game.waitForState(DCMinigolf3D.GS_DEBRIEF);
			tapContinue(game);
		}
		game.idle(500);
		tapContinue(game);
		game.waitForState(DCMinigolf3D.GS_MAP_SCREEN);
		assertEquals("a score not above the saved one is not kept", 5, savedScores()[4]);
		game.finish();
	}

	/** Two fingers on the base screen's row y = 310 move from x0 and x1 to x2 and x3. */
	static void pinch(GameDriver game, int x0, int x1, int x2, int x3) {
		touch2(game, MotionEvent.ACTION_DOWN, 1, x0, x1);
		touch2(game, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x0, x1);
		for (int i = 1; i <= 8; i++) {
			touch2(game, MotionEvent.ACTION_MOVE, 2, x0 + (x2 - x0) * i / 8, x1 + (x3 - x1) * i / 8);
		}
		touch2(game, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x2, x3);
		touch2(game, MotionEvent.ACTION_UP, 1, x2, x3);
		game.idle(300);
	}

	private static void touch2(GameDriver game, int action, int count, int xa, int xb) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		int[] xs = { xa, xb };
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = GLRenderer.scaleToCurrentWidth(xs[i]);
			coords[i].y = GLRenderer.scaleToCurrentHeight(310);
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		game.view().dispatchTouchEvent(e);
		e.recycle();
		game.idle(60);
	}

	/** The laser gate or fire trap of the track, if it has one. */
	static ObjectGeneric hazard() {
		for (Object o : GameEngine.getCurrentCourse().getObjectList()) {
			if (o instanceof ObjectLaserGate || o instanceof ObjectFiretrap) {
				return (ObjectGeneric) o;
			}
		}
		return null;
	}

	static boolean isOn(ObjectGeneric hazard) {
		return hazard instanceof ObjectLaserGate ? ((ObjectLaserGate) hazard).isOn() : ((ObjectFiretrap) hazard).isOn();
	}

	/** Writes a career (music and sounds on, English, these first scores, character 0, tutorials seen) and starts. */
	static GameDriver launch(int... scores) throws IOException {
		GameDriver.saveCareer(true, true, 0, true, scores);
		GameDriver game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_MENU);
		game.idle(1000);
		return game;
	}

	/** The 28 challenge scores of the saved career. */
	static int[] savedScores() throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Toolkit.readRecord("iPhoneCareer")));
		in.skipBytes(6);
		int[] scores = new int[28];
		for (int i = 0; i < 28; i++) {
			scores[i] = in.readInt();
		}
		return scores;
	}

	/** Main menu Play, the card on the map, then its Play button: waits for the track preview. */
	static void startChallenge(GameDriver game, int card) {
		CollisionBox box = ResourceManager.getAnimation(91).getCollisionBox(1);
		game.tap(box.getX() + box.getWidth() / 2, box.getY() + 10);
		game.waitForState(DCMinigolf3D.GS_MAP_SCREEN);
		game.idle(1000);
		box = ResourceManager.getAnimation(97).getCollisionBox(0);
		game.tap(MapScreen.mapChallengeCardSmallposX.get(card) + box.getWidth() / 2,
				MapScreen.mapChallengeCardSmallposY.get(card) + box.getHeight() / 2);
		game.idle(1000);
		// the big card is centred on the screen; its Play button is right-aligned on layout box 6
		box = ResourceManager.getAnimation(96).getCollisionBox(6);
		int width = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(102)) + 30;
		game.tap(240 + box.getX() + box.getWidth() - 23 - width / 2, 160 + box.getY() + 21);
		game.waitForState(DCMinigolf3D.GS_PLAY);
	}

	static void skipPreview(GameDriver game) {
		game.waitFor("the preview", () -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW);
		game.tap(240, 160);
		game.waitFor("aiming", () -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE);
	}

	/** Strokes at the cup until the ball drops in (or the hole is lost), then taps the result text away. */
	static void holeOut(GameDriver game) {
		CameraWaypoint cup = (CameraWaypoint) GameEngine.getCurrentCourse().mWaypoints.lastElement();
		BallObject ball = GameEngine.getBall();
		ObjectGeneric hazard = hazard();
		while (GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE) {
			float dist = (float) Math.hypot(cup.mX - ball.getX(), cup.mZ - ball.getZ());
			// a grass roll of d units takes an energy of about (d / 0.027)^(2/3), at most 200 (85 px)
			float energy = Math.min(200, (float) Math.pow((dist + 1.5f) / 0.027f, 2 / 3.0));
			// a laser or fire trap still ahead is reached in about a second: so it passes while off
			boolean ahead = hazard != null && dist > Math.hypot(cup.mX - hazard.mX, cup.mZ - hazard.mZ);
			stroke(game, cup.mX, cup.mZ, 85 * (float) Math.sqrt(energy / 200), ahead ? hazard : null, false);
			game.waitFor("the ball to stop", () -> {
				int state = GameEngine.getGameState();
				return state == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE || state == GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_FINISHED
						|| state == GameEngine.GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA;
			});
		}
		game.waitFor("the result text", () -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
		game.tap(240, 160);
	}

	/**
	 * Presses the ball and drags back from it, away from the target, by the given pixels; releases
	 * as the hazard (if any) turns on or off.
	 */
	static void stroke(GameDriver game, float x, float z, float pixels, ObjectGeneric hazard, boolean on) {
		BallObject ball = GameEngine.getBall();
		settle(game);
		float[] from = project(ball.getX(), ball.getY(), ball.getZ()), to = project(x, ball.getY(), z);
		boolean[] changing = { false };
		float dx = from[0] - to[0], dy = from[1] - to[1], n = (float) Math.hypot(dx, dy);
		game.drag(Math.round(from[0]), Math.round(from[1]), Math.round(from[0] + dx / n * pixels),
				Math.round(from[1] + dy / n * pixels),
				() -> hazard == null || (changing[0] |= isOn(hazard) != on) && isOn(hazard) == on);
	}

	/** Waits for the camera to settle behind the still ball. */
	static void settle(GameDriver game) {
		float[] at;
		do {
			at = project(0, 0, 0);
			game.idle(200);
		} while (Math.abs(project(0, 0, 0)[0] - at[0]) + Math.abs(project(0, 0, 0)[1] - at[1]) > 0.1f);
	}

	/** The pixel of the 480x320 base screen where the game draws a world point. */
	static float[] project(float x, float y, float z) {
		float[] p = { x, y, z, 1 };
		GameEngine.smEngine3d.getTrackSceneManager().projectPoints2D(p, 1);
		return p;
	}

	/** The debriefing's Continue button, right-aligned on layout box 3 of the centred layout. */
	static void tapContinue(GameDriver game) {
		game.idle(700);
		CollisionBox box = ResourceManager.getAnimation(120).getCollisionBox(3);
		int width = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(157)) + 30;
		game.tap(240 + box.getX() + box.getWidth() - width / 2, 160 + box.getY() + 21);
	}
}
