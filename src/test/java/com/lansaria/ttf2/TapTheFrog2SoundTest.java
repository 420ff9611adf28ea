/*
 * Loads sounds through GameBridge by index and checks both kinds. Music uses a MediaPlayer that is
 * started through the main looper and only while the activity runs; effects use a SoundPool entry
 * that plays once its load completes. Private statics are read by reflection to reach the effect's
 * state.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.util.SparseArray;

import host.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapTheFrog2SoundTest {
	@Test
	public void soundsLoadOnceAnIndexAndPlayOnlyWhileTheGameRuns() throws Exception {
		ActivityController<TapTheFrog2Activity> controller = GameStart.start();
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every source gets a 1000 ms duration so the shadow players can be prepared, and the
		// create listener collects each MediaPlayer made.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		GameBridge.loadSound("music.ogg", 1, 1, false); // 100001 bytes
		GameBridge.loadSound("music.ogg", 1, 1, false);
		GameBridge.loadSound("sfx.ogg", 2, 0, true); // 100000 bytes
		GameBridge.loadSound("missing.ogg", 3, 0, false);
		// There is only one player: reloading index 1 makes none, and neither sfx.ogg nor the
		// missing file gets a MediaPlayer.
		assertEquals(1, players.size());
		MediaPlayer music = players.get(0);

		GameBridge.playMusic(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		// A volume of 50 is expected to become 0.5, a percentage.
		GameBridge.setMusicVolume(1, 50);
		assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0);
		GameBridge.stopMusic(1);
		assertFalse(music.isPlaying());
		controller.pause();
		// Asked to play while paused, the music must still be silent after idling.
		GameBridge.playMusic(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(music.isPlaying());
		controller.resume();
		GameBridge.releaseSound(1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		GameBridge.loadSound("music.ogg", 1, 0, false);
		assertEquals(2, players.size());

		SparseArray<TapTheFrog2Sound> table = ReflectionHelpers.getStaticField(TapTheFrog2Sound.class, "soundTable");
		TapTheFrog2Sound sfx = table.get(2);
		assertEquals(-1, sfx.streamID);
		SoundPool pool = ReflectionHelpers.getStaticField(TapTheFrog2Sound.class, "sp");
		SoundPool.OnLoadCompleteListener listener = ReflectionHelpers.getField(shadowOf(pool), "listener");
		// The test fires the pool's load listener itself with status 0, and the effect then gets a
		// stream.
		listener.onLoadComplete(pool, sfx.soundID, 0);
		assertTrue(sfx.streamID >= 0);
		GameBridge.stopSfx(2);
		assertEquals(-1, sfx.streamID);
		GameBridge.playSfx(2);
		assertTrue(sfx.streamID >= 0);
		GameBridge.releaseSound(2);
		assertNull(table.get(2));
		assertNull(table.get(3));
	}
}
