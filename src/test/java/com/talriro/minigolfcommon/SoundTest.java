package com.talriro.minigolfcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.SoundPool;

import com.talriro.minigolfcommon.game.CollisionBox;
import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.GameEngine;
import com.talriro.minigolfcommon.game.MenusWindowsManager;
import com.talriro.minigolfcommon.game.ResourceIDs;
import com.talriro.minigolfcommon.game.ResourceManager;
import com.talriro.minigolfcommon.game.Toolkit;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** Music and sound effects through SoundManager, as the settings say, from the start Activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.Pool.class)
public class SoundTest {

	/** Robolectric's SoundPool that also names each sound by its asset and tells when it is released. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		static final List<Pool> pools = new CopyOnWriteArrayList<>();
		static final List<String> played = new CopyOnWriteArrayList<>();
		private final List<String> names = new CopyOnWriteArrayList<>();
		boolean released;

		@Implementation
		protected int native_setup(int maxStreams, Object attributes, String opPackageName) {
			pools.add(this);
			return 0;
		}

		@Implementation
		protected int _load(FileDescriptor fd, long offset, long length, int priority) {
			names.add(asset(fd, offset));
			return names.size();
		}

		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int player) {
			played.add(names.get(soundId - 1));
			return soundId;
		}

		@Implementation
		protected void native_release() {
			released = true;
		}
	}

	private static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		listen();
	}

	/** Names the asset files that SoundPool and MediaPlayer are given. */
	static void listen() {
		Pool.pools.clear();
		Pool.played.clear();
		players.clear();
		DataSource.setFileDescriptorTransform(SoundTest::asset);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** The sound asset whose bytes the file descriptor reads from offset on (the longest match). */
	static String asset(FileDescriptor fd, long offset) {
		try {
			FileChannel in = new FileInputStream(fd).getChannel();
			String found = null;
			int longest = 0;
			for (int rid = 4000; rid <= 4017; rid++) {
				byte[] a = RuntimeEnvironment.getApplication().getAssets().open(file(rid)).readAllBytes();
				ByteBuffer bytes = ByteBuffer.allocate(a.length);
				in.read(bytes, offset);
				if (a.length > longest && Arrays.equals(bytes.array(), a)) {
					found = file(rid);
					longest = a.length;
				}
			}
			return found;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String file(int rid) {
		return rid + ".mp3";
	}

	/** The music playing now, or null. */
	static String music() {
		for (ShadowMediaPlayer p : players) {
			for (int rid = 4009; rid <= 4013; rid++) {
				if (p.getState() == ShadowMediaPlayer.State.STARTED
						&& p.getDataSource().equals(DataSource.toDataSource(file(rid)))) {
					return file(rid);
				}
			}
		}
		return null;
	}

	/** Saves a career: music and sounds on or off, English chosen, character 0, no tutorials left. */
	/** Taps the main menu button laid out on the menu background's collision box. */
	static void tapMainMenu(GameDriver game, int box) {
		CollisionBox b = ResourceManager.getAnimation(91).getCollisionBox(box);
		game.tap(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
		game.idle(500);
	}

	/** Opens the first card of the map, laid out as MapScreen.init lays it. */
	static void openFirstCard(GameDriver game) {
		CollisionBox card = ResourceManager.getAnimation(95).getCollisionBox(0);
		int y = 20 + ResourceManager.getAnimation(61).getCollisionBox(0).getHeight() + card.getY() + 10
				+ card.getY();
		game.tap(card.getX() + card.getWidth() / 2, y + card.getHeight() / 2);
		game.idle(500);
	}

	/** From the main menu to play on the first card; its play button ends at the right of box 6. */
	static void play(GameDriver game) {
		game.idle(700);
		tapMainMenu(game, 1);
		game.waitForState(DCMinigolf3D.GS_MAP_SCREEN);
		openFirstCard(game);
		CollisionBox play = ResourceManager.getAnimation(96).getCollisionBox(6);
		game.tap(240 + play.getX() + play.getWidth() - 40, 160 + play.getY() + 15);
		game.waitForState(DCMinigolf3D.GS_PLAY);
	}

	@Test
	public void menuMusicAndButtonSoundsFollowTheSettingsWhichAreSaved() {
		GameDriver.saveCareer(true, true, 0, true);
		GameDriver game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_MENU);
		assertEquals(file(ResourceIDs.RID_SND_MUSIC_MENU), music());
		game.idle(700);
		tapMainMenu(game, 3);
		assertEquals(List.of(file(ResourceIDs.RID_SND_MENUBUTTON)), Pool.played);
		int half = ResourceManager.getAnimation(90).getHeight() / 2;
		game.tap(240, 70 + half); // settings
		game.idle(500);
		game.tap(240, 70 + half); // music
		assertNull(music());
		assertEquals(0, Toolkit.readRecord("iPhoneCareer")[0]);
		game.tap(240, 110 + half); // sounds
		assertEquals(0, Toolkit.readRecord("iPhoneCareer")[1]);
		game.finish();

		Pool.played.clear();
		game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_MENU);
		game.idle(700);
		tapMainMenu(game, 3);
		assertFalse("the options open", MenusWindowsManager.isMainMenu());
		assertNull("music stays off", music());
		assertEquals("sounds stay off", List.of(), Pool.played);
		game.finish();
	}

	@Test
	public void playHasItsThemeMusicAndTheBallSounds() {
		GameDriver.saveCareer(true, true, 0, true);
		GameDriver game = new GameDriver();
		game.waitForState(DCMinigolf3D.GS_MENU);
		play(game);
		assertEquals(file(ResourceIDs.RID_SND_MUSIC_INGAME_CAMELOT), music()); // the first cards' theme
		String hole = file(ResourceIDs.RID_SND_BALL_HOLE);
		// the ball stands where the keys aim from (240, 214); a long pull first, then shorter ones
		for (int shot = 0; shot < 5 && !Pool.played.contains(hole); shot++) {
			game.waitFor("the ball at rest", () -> Pool.played.contains(hole)
					|| GameEngine.getGameState() == GameEngine.GAME_ENGINE_STATE_PLAY_IDLE);
			game.drag(240, 214, 240, shot == 0 ? 300 : 260);
			game.idle(3000);
		}
		assertTrue("the aim, hit, border and hole sounds", Pool.played.containsAll(List.of(
				file(ResourceIDs.RID_SND_MOVEMENT), file(ResourceIDs.RID_SND_BALL_HIT),
				file(ResourceIDs.RID_SND_BALL_BORDER), hole)));
		game.finish();
	}
}
