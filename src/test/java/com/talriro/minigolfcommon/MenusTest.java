/*
 * Tests the main menu's Options chain (settings, reset, language, instructions and about) and
 * Play's first-time character choice. Buttons are found by reflection on MenusWindowsManager's
 * groups and textboxes, and their effects are checked in SoundManager, DCMinigolf3D and the saved
 * iPhoneCareer record. Each tap is followed by a wait until the expected textbox is opened, so the
 * next step acts on a settled menu. The package-private helpers here are also used by MapTest, so
 * changing their behavior affects those tests too.
 */
package com.talriro.minigolfcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.talriro.minigolfcommon.game.CharacterSelectionScreen;
import com.talriro.minigolfcommon.game.CollisionBox;
import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.DebriefingScreen;
import com.talriro.minigolfcommon.game.MapScreen;
import com.talriro.minigolfcommon.game.MenusButton;
import com.talriro.minigolfcommon.game.MenusComponent;
import com.talriro.minigolfcommon.game.MenusTextbox;
import com.talriro.minigolfcommon.game.MenusWindowsManager;
import com.talriro.minigolfcommon.game.ResourceManager;
import com.talriro.minigolfcommon.game.SoundManager;
import com.talriro.minigolfcommon.game.Toolkit;
import com.talriro.minigolfcommon.game.TrophyScreen;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu's Options (settings, language, info texts) and Play's character selection. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	// MenusWindowsManager's group and textbox indices
	private static final int GROUP_OPTIONS = 2, GROUP_INFO = 3, GROUP_ABOUT = 5;
	/**
	 * Indices into MenusWindowsManager.mTextboxes; the button numbers used with them are positions
	 * in each textbox's mComponents.
	 */
	private static final int BOX_SETTINGS = 1, BOX_RESET = 2, BOX_LANGUAGES = 4, BOX_OPTIONS = 7;

	private GameDriver game;

	@After
	public void leave() {
		if (game != null) {
			game.finish();
		}
	}

	@Test
	public void settingsToggleMusicAndSoundAndResetProgressAfterConfirmation() throws Exception {
		// Three scores of 5 give 15 points for the reset check to see kept and then cleared.
		GameDriver.saveCareer(true, true, 0, true, 5, 5, 5);
		game = new GameDriver();
		openOptions(game);
		MenusTextbox settings = MenusWindowsManager.mTextboxes[BOX_SETTINGS];
		tap(game, button(MenusWindowsManager.mTextboxes[BOX_OPTIONS], 1));
		waitOpened(game, settings);
		// Settings button 1 toggles the music and button 2 the sounds; each change is saved at
		// once, in byte 0 and byte 1 of the record.
		tap(game, button(settings, 1));
		assertFalse(SoundManager.getInstance().getMusicEnabled());
		assertEquals(0, saved().get(0));
		tap(game, button(settings, 2));
		assertFalse(SoundManager.getInstance().getSoundsEnabled());
		assertEquals(0, saved().get(1));

		MenusTextbox dialog = MenusWindowsManager.mTextboxes[BOX_RESET];
		// Button 3 asks before resetting progress, through a confirmation dialog.
		tap(game, button(settings, 3));
		waitOpened(game, dialog);
		assertTrue(MenusWindowsManager.isDialogShowing());
		game.key(KeyEvent.KEYCODE_BACK); // answers no
		waitOpened(game, settings);
		// Back answered no, so the 15 points from 5+5+5 remain.
		assertEquals(15, DCMinigolf3D.getTotalPoints());
		tap(game, button(settings, 3));
		waitOpened(game, dialog);
		tap(game, button(dialog, 1)); // yes
		waitOpened(game, settings);
		// After yes the record holds no scores (the int at 6 is the first score), character -1,
		// bytes 122 and 123 set back to 1, and both map tutorial bytes cleared.
		ByteBuffer r = saved();
		assertEquals(0, r.getInt(6));
		assertEquals("no character", -1, r.getInt(118));
		assertEquals("swing and rotation tutorials again", 0x0101, r.getShort(122));
		assertEquals("map tutorials unseen", 0, r.getShort(124));
		assertEquals(0, DCMinigolf3D.getTotalPoints());

		// Button 5 of settings leads back to the options textbox.
		tap(game, button(settings, 5));
		waitOpened(game, MenusWindowsManager.mTextboxes[BOX_OPTIONS]);
		game.key(KeyEvent.KEYCODE_BACK);
		game.waitFor("main menu", MenusWindowsManager::isMainMenu);
	}

	@Test
	public void aLanguageChangeChangesTheTextsOfEveryScreen() throws Exception {
		GameDriver.saveCareer(true, true, 0, true);
		game = new GameDriver();
		openOptions(game);
		// Button texts before the change, in screenTexts order, to compare against after it.
		String[] english = screenTexts();
		tap(game, button(MenusWindowsManager.mTextboxes[BOX_OPTIONS], 1));
		waitOpened(game, MenusWindowsManager.mTextboxes[BOX_SETTINGS]);
		tap(game, button(MenusWindowsManager.mTextboxes[BOX_SETTINGS], 4));
		waitOpened(game, MenusWindowsManager.mTextboxes[BOX_LANGUAGES]);
		tap(game, button(MenusWindowsManager.mTextboxes[BOX_LANGUAGES], 2)); // the second language
		game.waitFor("main menu", MenusWindowsManager::isMainMenu);

		// The second language button is language index 1, saved as the int at offset 2.
		assertEquals(1, Toolkit.getSelectedLanguageIndex());
		assertEquals(1, saved().getInt(2));
		String[] french = screenTexts();
		// Expected text ids for each screenTexts entry in the same order; each text must match the
		// current language and differ from the English one.
		int[] ids = {4, 161, 161, 161, 156, 151, 163};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(Toolkit.getText(ids[i]), french[i]);
			assertNotEquals(english[i], french[i]);
		}
	}

	@Test
	public void instructionsScrollByDragAndBackLeadsToTheOptions() throws Exception {
		GameDriver.saveCareer(true, true, 0, true);
		game = new GameDriver();
		openOptions(game);
		tap(game, button(MenusWindowsManager.mTextboxes[BOX_OPTIONS], 2));
		// In the info group, component 0 is the scrolling textbox and component 1 its back button.
		MenusTextbox info = (MenusTextbox) button(MenusWindowsManager.mGroups[GROUP_INFO], 0);
		waitOpened(game, info);
		// Dragging up by 100 base pixels must scroll the instructions past 20 percent.
		game.drag(240, 250, 240, 150);
		assertTrue("the text moved up", (Float) field(info, "mScrollingPercentage") > 0.2f);
		tap(game, button(MenusWindowsManager.mGroups[GROUP_INFO], 1));
		waitOpened(game, MenusWindowsManager.mTextboxes[BOX_OPTIONS]);

		// Options button 3 opens the about group; Back from it must make the options group the
		// root again.
		tap(game, button(MenusWindowsManager.mTextboxes[BOX_OPTIONS], 3));
		waitOpened(game, (MenusTextbox) button(MenusWindowsManager.mGroups[GROUP_ABOUT], 0));
		game.key(KeyEvent.KEYCODE_BACK);
		waitOpened(game, MenusWindowsManager.mTextboxes[BOX_OPTIONS]);
		assertSame(MenusWindowsManager.mGroups[GROUP_OPTIONS], MenusWindowsManager.getRootComponent());
	}

	@Test
	public void playAsksForTheCharacterOnlyTheFirstTime() throws Exception {
		// Character -1 means none chosen, so Play opens the selection screen.
		GameDriver.saveCareer(true, true, -1, true);
		game = new GameDriver();
		mainMenu(game);
		tapPlay(game);
		game.waitForState(DCMinigolf3D.GS_CHARACTER_SELECTION_SCREEN);
		// Leaving by its back button saves no character, so the next Play asks again.
		tap(game, (MenusButton) field(CharacterSelectionScreen.class, "smBackButton"));
		mainMenu(game);
		tapPlay(game);
		game.waitForState(DCMinigolf3D.GS_CHARACTER_SELECTION_SCREEN);
		// The centre of box 2 of animation 115 is tapped; that choice becomes character 1 and is
		// saved as the int at offset 118.
		CollisionBox female = ResourceManager.getAnimation(115).getCollisionBox(2);
		game.tap(female.getX() + female.getWidth() / 2, female.getY() + female.getHeight() / 2);
		game.waitForState(DCMinigolf3D.GS_MAP_SCREEN);
		assertEquals(1, DCMinigolf3D.getCharacterIndex());
		assertEquals(1, saved().getInt(118));

		game.key(KeyEvent.KEYCODE_BACK);
		mainMenu(game);
		// States are gathered while waiting, so even a brief pass through the selection screen
		// would be seen.
		Set<Integer> states = new HashSet<>();
		tapPlay(game);
		game.waitFor("map", () -> {
			states.add(DCMinigolf3D.getGameState());
			return DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN;
		});
		assertFalse(states.contains(DCMinigolf3D.GS_CHARACTER_SELECTION_SCREEN));
	}

	/** Texts of the main menu, map, character selection, trophies, open card, upsell and debrief. */
	private static String[] screenTexts() throws Exception {
		// The order here must match the ids array in the language test, entry by entry.
		Object[] buttons = {button(MenusWindowsManager.mGroups[0], 0), field(MapScreen.class, "smBackButton"),
				field(CharacterSelectionScreen.class, "smBackButton"), field(TrophyScreen.class, "sm_backButton"),
				field(field(MapScreen.class, "smChallengeBigCard"), "smPlayButton"),
				button(MenusWindowsManager.getUpsaleScreen(), 1), field(DebriefingScreen.class, "sm_continueButton")};
		String[] texts = new String[buttons.length];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = (String) field(buttons[i], "mText");
		}
		return texts;
	}

	private static void openOptions(GameDriver game) {
		mainMenu(game);
		// Animation 91 holds the main menu's hit boxes: box 1 is Play and box 3 is Options.
		CollisionBox options = ResourceManager.getAnimation(91).getCollisionBox(3);
		game.tap(options.getX() + options.getWidth() / 2, options.getY() + options.getHeight() / 2);
		waitOpened(game, MenusWindowsManager.mTextboxes[BOX_OPTIONS]);
	}

	// Shared steps of the menu, map and trophy tests

	static ByteBuffer saved() {
		// Reads the record the game wrote. Offsets follow saveCareer: bytes 0 and 1 hold music and
		// sounds, the int at 2 the language, 28 ints from offset 6 the scores, the int at 118 the
		// character, and bytes 122 to 126 the tutorial flags.
		return ByteBuffer.wrap(Toolkit.readRecord("iPhoneCareer"));
	}

	static void mainMenu(GameDriver game) {
		game.waitForState(DCMinigolf3D.GS_MENU);
		// A null box means that only the root group has to be opened.
		waitOpened(game, null);
	}

	static void tapPlay(GameDriver game) {
		CollisionBox play = ResourceManager.getAnimation(91).getCollisionBox(1);
		game.tap(play.getX() + play.getWidth() / 2, play.getY() + play.getHeight() / 2);
	}

	/** Waits until the menu root takes input, and the textbox too when one is given. */
	static void waitOpened(GameDriver game, MenusTextbox box) {
		game.waitFor("menu open", () -> {
			try {
				MenusComponent root = MenusWindowsManager.getRootComponent();
				// groups and textboxes both number their opened state 1
				return root != null && (Integer) field(root, "mState") == MenusTextbox.STATE_OPENED
						&& (box == null || box.getState() == MenusTextbox.STATE_OPENED);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	static MenusComponent button(MenusComponent group, int index) throws Exception {
		// Children sit in a Vector field mComponents, so an index follows their order there.
		return (MenusComponent) ((Vector<?>) field(group, "mComponents")).elementAt(index);
	}

	/** Taps the middle of a button's area, placed by its alignment as MenusButton places it. */
	static void tap(GameDriver game, MenusComponent c) {
		int x = c.getX(), y = c.getY(), w = c.getWidth(), h = c.getHeight();
		int align = ((MenusButton) c).getButtonAlignment();
		// Bit 8 puts x at the right edge and bit 1 at the centre; bit 32 puts y at the bottom and
		// bit 2 at the middle. For a 100x40 button at (240,160) with align 3, the top-left is
		// (190,140) and the tap lands at (240,160).
		x -= (align & 8) != 0 ? w : (align & 1) != 0 ? w / 2 : 0;
		y -= (align & 32) != 0 ? h : (align & 2) != 0 ? h / 2 : 0;
		game.tap(x + w / 2, y + h / 2);
	}

	/** A field the code keeps to itself, of a class (static) or an object. */
	static Object field(Object owner, String name) throws Exception {
		// A Class owner means a static field, read with a null target.
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		// Walks up the superclasses so that fields declared in a parent are found;
		// NoSuchFieldException is rethrown only at the top of the chain.
		for (; ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}
}
