package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.GameDriver;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The challenge types besides par that the trial's map offers (time attack lies behind its gate), each started from a saved career through map, card and Play
 * and played to its end, the ball hit by dragging back from it as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTypesTest {

	private static final float CUP = Float.NaN;

	private GameDriver game;

	@After
	public void leave() {
		game.finish();
	}

	@Test
	public void holeInOneCountsOnlyTheFirstShot() throws IOException {
		start(2, 5);
		skipPreview();
		waitIdle();
		shoot(CUP, 0, 22f);
		game.waitForState(DCMinigolf3D.GS_DEBRIEF);
		tapContinue();

		skipPreview();
		waitIdle();
		shoot(10, GameEngine.getBall().getZ(), 8f);
		game.waitFor("failed", () -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_FINISHED);
		assertEquals("a miss fails the track", 1000, GameEngine.getStrokeCount());
		game.waitForState(DCMinigolf3D.GS_DEBRIEF);
		assertArrayEquals(new int[] {1, 1000, -1, -1, -1}, DCMinigolf3D.getCurrentChallengeScores());
		assertEquals("one hole in one", 1, DebriefingScreen.getScore());
	}

	@Test
	public void versusTheComputerPlaysItsRecordingAndCanBeSkipped() throws IOException {
		start(1);
		// the human's strokes on levels 3 to 6: {aim x, aim z, impulse}
		float[][][] plans = {{{CUP, 0, 22f}}, {{CUP, 0, 22f}}, {{CUP, 0, 16f}, {CUP, 0, 28.5f}},
				{{6, 2, 17.5f}, {CUP, 0, 17.8f}}};
		for (int track = 0; track < 4; track++) {
			skipPreview();
			int strokes = 0, npcSwings = 0, last = -1;
			boolean npcHoled = false;
			while (DCMinigolf3D.getGameState() != DCMinigolf3D.GS_DEBRIEF) {
				int state = GameEngine.getGameState(), player = GameEngine.mVersusMode.mPlayerPlaying;
				boolean idle = state == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE;
				if (idle && player == 0) {
					game.idle(1500);
					float[] p = plans[track][strokes++];
					shoot(p[0], p[1], p[2]);
				} else if (idle && player == 1 && track > 0) {
					game.tap(240, 289); // skip
				}
				npcSwings += state != last && state == GameEngine.GAME_ENGINE_STATE_PLAY_VERSUS_MODE_COMPUTER_SWINGING ? 1 : 0;
				npcHoled |= state == GameEngine.GAME_ENGINE_STATE_PLAY_BALL_IN_HOLE_CAMERA && player == 1;
				last = state;
				assertTrue("track " + track, strokes <= plans[track].length);
				game.idle(10);
			}
			assertEquals(plans[track].length, DCMinigolf3D.getCurrentChallengeScores()[track]);
			assertEquals("the recording's strokes", 3, DCMinigolf3D.getCurrentNPCScores()[track]);
			if (track == 0) {
				assertEquals(3, npcSwings);
				assertTrue("the computer holes out", npcHoled);
			} else {
				assertEquals("skipped", 0, npcSwings);
			}
			if (track < 3) {
				tapContinue();
			}
		}
		assertEquals("player wins", 5, CharacterSelectionScreen.getCharacter(0).getState());
		assertEquals("computer loses", 6, CharacterSelectionScreen.getCharacter(1).getState());
		assertEquals(5, DebriefingScreen.getScore());
	}

	/** Launches with a career holding the given scores, opens the card and presses Play. */
	private void start(int card, int... scores) throws IOException {
		GameDriver.saveCareer(false, false, 0, true, scores);
		game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_MENU);
		game.idle(1000);
		CollisionBox play = ResourceManager.getAnimation(91).getCollisionBox(1);
		game.tap(play.getX() + play.getWidth() / 2, play.getY() + 10);
		game.waitForState(DCMinigolf3D.GS_MAP_SCREEN);
		game.idle(1000);
		// the map's layout: theme logo, then the cards' boxes
		CollisionBox logo = ResourceManager.getAnimation(61).getCollisionBox(0);
		CollisionBox first = ResourceManager.getAnimation(95).getCollisionBox(0);
		CollisionBox box = ResourceManager.getAnimation(95).getCollisionBox(card);
		CollisionBox size = ResourceManager.getAnimation(97).getCollisionBox(0);
		game.tap(box.getX() + size.getWidth() / 2,
				20 + logo.getHeight() + first.getY() + 10 + box.getY() + size.getHeight() / 2);
		game.idle(800);
		tapPlay();
	}

	private void tapPlay() {
		CollisionBox p = ResourceManager.getAnimation(96).getCollisionBox(6);
		game.tap(240 + p.getX() + p.getWidth() - 35, 160 + p.getY() + 20);
		game.waitForState(DCMinigolf3D.GS_PLAY);
	}

	private void skipPreview() {
		game.waitFor("preview", () -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_TRACK_PREVIEW);
		game.idle(500);
		game.tap(240, 200);
	}

	private void waitIdle() {
		game.waitFor("idle", () -> GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE);
		game.idle(1500); // the camera settles behind the ball
	}

	private void tapContinue() {
		CollisionBox b = ResourceManager.getAnimation(120).getCollisionBox(3);
		int w = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(157)) + 30;
		game.idle(800);
		game.tap(b.getX() + b.getWidth() + 240 - w / 2, b.getY() + 160 + 21);
	}

	/**
	 * Drags back from the ball, away from the point (x, z) or the cup, so far that the game turns
	 * the drag into that impulse (34.8 at the full 85 pixels, falling with the square).
	 */
	private void shoot(float x, float z, float impulse) {
		BallObject ball = GameEngine.getBall();
		if (Float.isNaN(x)) {
			CameraWaypoint cup = (CameraWaypoint) GameEngine.getCurrentCourse().mWaypoints.lastElement();
			x = cup.mX;
			z = cup.mZ;
		}
		float dx = ball.getX() - x, dz = ball.getZ() - z, dist = (float) Math.hypot(dx, dz);
		float[] b = screen(ball.getX(), ball.getY(), ball.getZ());
		float[] back = screen(ball.getX() + dx / dist, ball.getY(), ball.getZ() + dz / dist);
		float sx = back[0] - b[0], sy = back[1] - b[1], len = (float) Math.hypot(sx, sy);
		float d = 85 * (float) Math.sqrt(impulse / 34.8f);
		game.drag(Math.round(b[0]), Math.round(b[1]), Math.round(b[0] + sx / len * d), Math.round(b[1] + sy / len * d));
	}

	private static float[] screen(float x, float y, float z) {
		float[] p = {x, y, z, 1};
		GameEngine.smEngine3d.getSceneManager().projectPoints2D(p, 1);
		return p;
	}
}
