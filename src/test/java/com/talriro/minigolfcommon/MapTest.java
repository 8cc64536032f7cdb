/*
 * Tests the challenge map through the start Activity: scrolling by D-pad and by drag, locked cards
 * that stay closed and show the points still needed, and opening a card to close it by cancel or
 * Back or to play it. It also covers the first-visit tutorial, which lets only the first card
 * open, and the trial's upsell with its store link. MapScreen's private statics and the cards'
 * fields are read by reflection through MenusTest.field. Each test keeps its game in a field so
 * that leave can finish it.
 */
package com.talriro.minigolfcommon;

import static com.talriro.minigolfcommon.MenusTest.field;
import static com.talriro.minigolfcommon.MenusTest.mainMenu;
import static com.talriro.minigolfcommon.MenusTest.saved;
import static com.talriro.minigolfcommon.MenusTest.tap;
import static com.talriro.minigolfcommon.MenusTest.tapPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.MapChallengeCardSmall;
import com.talriro.minigolfcommon.game.MapScreen;
import com.talriro.minigolfcommon.game.MenusButton;
import com.talriro.minigolfcommon.game.MenusComponent;
import com.talriro.minigolfcommon.game.MenusTextField;
import com.talriro.minigolfcommon.game.MenusWindowsManager;
import com.talriro.minigolfcommon.game.Toolkit;
import com.talriro.minigolfcommon.game.UpsaleScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map of challenge cards, its open card, first-time tutorial and the trial's upsell. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Kept in a field so leave can finish the game even when a test fails midway, ending its game
	 * thread before the next test starts.
	 */
	private GameDriver game;

	@After
	public void leave() {
		// Still null when the test failed before it built the driver.
		if (game != null) {
			game.finish();
		}
	}

	@Test
	public void theMapScrollsAndOpensOnlyUnlockedCards() throws Exception {
		GameDriver.saveCareer(true, true, 0, true, 5, 5, 5); // 15 points: cards 1 to 6 open, the seventh needs 20
		game = new GameDriver();
		openMap(game);
		MapChallengeCardSmall locked = card(6);
		// Scrolls one D-pad step at a time, at most four steps, until the seventh card is fully
		// visible; each step must move that card up.
		for (int i = 0; i < 4 && !onScreen(locked); i++) {
			int y = locked.getY();
			game.key(KeyEvent.KEYCODE_DPAD_DOWN);
			stopped(game);
			assertTrue("the cards moved up", locked.getY() < y);
		}
		assertTrue(locked.getIsLocked() && onScreen(locked));
		// A locked card keeps the map in its normal state without the upsell, and its label shows
		// 5, the 20 points needed minus the 15 earned.
		tapCard(game, locked);
		game.idle(500);
		assertEquals(MapScreen.STATE_NORMAL, mapState());
		assertFalse(MenusWindowsManager.getUpsaleScreen().isUpsaleScreenOn());
		assertEquals(Toolkit.replaceParameters(Toolkit.getText(72), new String[] {"5"}),
				((MenusTextField) field(locked, "mPointsToUnlockStr")).getText());

		// A downward drag pulls the list back to the top, so the first card is visible again.
		game.drag(240, 100, 240, 300);
		stopped(game);
		assertTrue(onScreen(card(0)));
		tapCard(game, card(0));
		openCard(game);
		tap(game, bigCardButton("smCancelButton"));
		game.waitFor("card closed", () -> mapState() == MapScreen.STATE_NORMAL);
		tapCard(game, card(0));
		openCard(game);
		// Back closes the open card but keeps the game on the map screen.
		game.key(KeyEvent.KEYCODE_BACK);
		game.waitFor("card closed", () -> mapState() == MapScreen.STATE_NORMAL);
		assertEquals(DCMinigolf3D.GS_MAP_SCREEN, DCMinigolf3D.getGameState());
		tapCard(game, card(0));
		openCard(game);
		tap(game, bigCardButton("smPlayButton"));
		game.waitForState(DCMinigolf3D.GS_PLAY);
		assertEquals(0, MapScreen.getCurrentChallengeIndex());
	}

	@Test
	public void theFirstVisitTutorialLetsOnlyTheFirstCardOpen() throws Exception {
		// Map tutorials unseen, so the map opens in its first-time tutorial.
		GameDriver.saveCareer(true, true, 0, false, 5, 5, 5);
		game = new GameDriver();
		openMap(game);
		game.waitFor("tutorial", () -> mapState() == MapScreen.STATE_FIRST_TIME_TUTORIAL);
		tapCard(game, card(1));
		game.idle(300);
		assertEquals(MapScreen.STATE_FIRST_TIME_TUTORIAL, mapState());
		tapCard(game, card(0));
		openCard(game);
		assertTrue(MapScreen.smFirstTimeTutorialSeen);
		// Byte 124 of the record is the first map tutorial flag, written as seen as soon as the
		// first card opens.
		assertEquals(1, saved().get(124));

		tap(game, bigCardButton("smCancelButton"));
		game.waitFor("card closed", () -> mapState() == MapScreen.STATE_NORMAL);
		tap(game, (MenusButton) field(MapScreen.class, "smBackButton"));
		game.waitForState(DCMinigolf3D.GS_MENU);
	}

	@Test
	public void theTrialOpensTheUpsellForTheSixthCardAndItsGetPremiumOpensTheStore() throws Exception {
		GameDriver.saveCareer(true, true, 0, true, 5, 5, 5);
		game = new GameDriver();
		openMap(game);
		// Dragging up by 80 base pixels scrolls the list until the sixth card is on screen.
		game.drag(240, 250, 240, 170);
		stopped(game);
		MapChallengeCardSmall sixth = card(5);
		// The sixth card is unlocked by points, yet in the trial it opens the upsell instead of
		// the card.
		assertTrue(!sixth.getIsLocked() && onScreen(sixth));
		tapCard(game, sixth);
		UpsaleScreen upsell = MenusWindowsManager.getUpsaleScreen();
		game.waitFor("upsell", () -> upsell.getUpsaleScreenTimer() == 700); // slid in
		game.idle(300); // drawn there, which places its buttons
		assertEquals("no challenge opens", MapScreen.STATE_NORMAL, mapState());

		// Button 1 of the upsell starts a VIEW intent for the store page of the full app.
		tap(game, MenusTest.button(upsell, 1));
		Intent store = shadowOf(game.activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.talriro.minigolffull", store.getDataString());
		// Button 0 closes the upsell, which slides out until its timer reaches 0, and no other
		// Activity is started.
		tap(game, MenusTest.button(upsell, 0));
		game.waitFor("upsell closed", () -> upsell.getUpsaleScreenTimer() == 0);
		assertFalse(upsell.isUpsaleScreenOn());
		assertNull(shadowOf(game.activity()).getNextStartedActivity());
		assertEquals(DCMinigolf3D.GS_MAP_SCREEN, DCMinigolf3D.getGameState());
	}

	private static void openMap(GameDriver game) {
		mainMenu(game);
		tapPlay(game);
		game.waitForState(DCMinigolf3D.GS_MAP_SCREEN);
	}

	private static MapChallengeCardSmall card(int i) throws Exception {
		// The small cards are held in map order, so index 0 is the first challenge.
		return ((MapChallengeCardSmall[]) field(MapScreen.class, "smChallengeSmallCards"))[i];
	}

	private static int mapState() {
		try {
			// Reflection exceptions are rethrown unchecked so this can be called inside waitFor's
			// lambdas.
			return (Integer) field(MapScreen.class, "smCurrentScreenState");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static MenusComponent bigCardButton(String name) throws Exception {
		// The big card is an object held in a MapScreen static, and its buttons are fields of that
		// object.
		return (MenusComponent) field(field(MapScreen.class, "smChallengeBigCard"), name);
	}

	private static void openCard(GameDriver game) {
		game.waitFor("open card", () -> mapState() == MapScreen.STATE_CHALLENGE_OPEN);
	}

	/** Waits until the list stops gliding. */
	private static void stopped(GameDriver game) throws Exception {
		// The last offset starts as NaN, and any comparison with NaN is false, so at least two
		// samples 100 ms apart are taken; the list counts as stopped once smOffsetY moves less
		// than half a unit between two samples.
		float[] last = {Float.NaN};
		game.waitFor("the list to stop", () -> {
			game.idle(100);
			try {
				float offset = (Float) field(MapScreen.class, "smOffsetY");
				boolean still = Math.abs(offset - last[0]) < 0.5f;
				last[0] = offset;
				return still;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static boolean onScreen(MapChallengeCardSmall c) {
		// Only the vertical extent is checked: the card must lie wholly between the top and bottom
		// of the screen.
		return c.getY() >= 0 && c.getY() + c.getHeight() <= Toolkit.getScreenHeight();
	}

	private static void tapCard(GameDriver game, MapChallengeCardSmall c) {
		// Taps the card's centre, passing the card's own coordinates to GameDriver.tap, which
		// takes positions in base space.
		game.tap(c.getX() + c.getWidth() / 2, c.getY() + c.getHeight() / 2);
	}
}
