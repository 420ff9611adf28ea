/*
 * Plays game audio by an integer index, and each asset goes either to one shared SoundPool or to a
 * MediaPlayer of its own. loadSound opens the asset and checks its size. Over 100000 bytes, it
 * prepares a MediaPlayer with the new object as its listener; otherwise it loads the asset into
 * the static pool and can queue a play for when loading ends. The play calls restart the sound: a
 * pool sound stops its last stream and starts a new one, while a player seeks to 0 and is started
 * in onSeekComplete if playAfterSeek is still set. Play-after-load requests only fire once init
 * has installed the load listener.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class TapTheFrog2Sound implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * One pool serves every instance and allows up to 32 streams at once on the music stream.
	 */
	private static SoundPool sp = new SoundPool(32, AudioManager.STREAM_MUSIC,
			0);

	/**
	 * Maps the caller's index to its sound; loadSound ignores an index already present, so
	 * reloading an index needs releaseSound first.
	 */
	private static SparseArray<TapTheFrog2Sound> soundTable = new SparseArray<TapTheFrog2Sound>();

	private MediaPlayer mp = null;
	private String file;

	boolean music = false;
	boolean looped = false;
	/**
	 * A value of -1 means the sound has no pool sample or no live stream; a loaded sound has
	 * either a pool sample or a player, not both.
	 */
	int soundID = -1;
	int streamID = -1;
	/** Set by play and cleared by stop, so a stop that comes before the seek ends is kept. */
	boolean playAfterSeek = false;

	/**
	 * Maps a pool sample ID to its table index for samples that must start as soon as they finish
	 * loading.
	 */
	private static Map<Integer, Integer> playAfterLoads = new HashMap<Integer, Integer>();

	public static void init() {
		soundTable.clear();

		sp.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {

				// The load status is not checked; the entry is removed before playing so each
				// request fires once.
				Integer idx = playAfterLoads.get(sampleId);
				if (idx != null) {
					playAfterLoads.remove(sampleId);
					playSfx(idx);
				}
			}
		});
	}

	public static void loadSound(String file, int idx, int looped,
			boolean playAfterLoad) {

		// A second load for the same index does nothing, even with another file.
		if (soundTable.get(idx) == null) {
			TapTheFrog2Sound sound = new TapTheFrog2Sound();
			try {

				sound.file = file;
				sound.looped = looped != 0;

				Activity activity = TapTheFrog2Activity.getActivity();
				AssetFileDescriptor afd = activity.getAssets().openFd(
						sound.file);

				// large files are streamed through MediaPlayer, small ones go to the SoundPool
				if (afd.getLength() > 100000) {
					sound.mp = new MediaPlayer();
					sound.mp.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					sound.mp.setOnPreparedListener(sound);
					sound.mp.setOnErrorListener(sound);
					sound.mp.setOnSeekCompleteListener(sound);
					sound.mp.setOnCompletionListener(sound);
					// Preparing synchronously means the player is ready to seek when loadSound
					// returns.
					sound.mp.prepare();
					sound.mp.setLooping(sound.looped);
				} else {
					sound.soundID = sp.load(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength(), 1);
					afd.close();

					// sp.load returns the ID at once and loads in the background, so the play
					// waits for onLoadComplete.
					if (playAfterLoad)
						playAfterLoads.put(sound.soundID, idx);
				}
				// The sound is only registered when every step above succeeded.
				soundTable.append(idx, sound);

			} catch (Exception e) {
				// A failed asset is only logged: its index stays empty and later calls on it do
				// nothing.
				System.out.println("Fail to open " + file);
				if (sound.mp != null)
					sound.mp.release();
			}
		}
	}

	public static void releaseSound(int idx) {
		if (soundTable.get(idx) != null) {
			TapTheFrog2Sound sound = soundTable.get(idx);
			if (sound.mp != null) {
				sound.mp.release();
				sound.mp = null;
				soundTable.remove(idx);
			}
			if (sound.soundID >= 0) {
				sp.unload(sound.soundID);
				soundTable.remove(idx);
			}
		}
	}

	/**
	 * Same as playSfx, but it also marks the sound as music.
	 */
	public static void playMusic(int idx) {
		if (soundTable.get(idx) != null) {
			TapTheFrog2Sound sound = soundTable.get(idx);
			sound.music = true;
			if (sound.soundID >= 0) {
				if (sound.streamID >= 0)
					sp.stop(sound.streamID);
				// Loop -1 repeats until stopped and 0 plays once; the new stream ID replaces the
				// old so stop and volume calls reach it.
				sound.streamID = sp.play(sound.soundID, 1, 1, 1, sound.looped ? -1
						: 0, 1);
			}

			if (sound.mp != null) {
				// The flag is set before seekTo so that onSeekComplete starts playback.
				sound.playAfterSeek = true;
				sound.mp.seekTo(0);
			}
		}
	}

	public static void playSfx(int idx) {
		if (soundTable.get(idx) != null) {
			TapTheFrog2Sound sound = soundTable.get(idx);
			if (sound.soundID >= 0) {

				if (sound.streamID >= 0)
					sp.stop(sound.streamID);
				sound.streamID = sp.play(sound.soundID, 1, 1, 1, sound.looped ? -1
						: 0, 1);
			}

			if (sound.mp != null) {
				sound.playAfterSeek = true;
				sound.mp.seekTo(0);
			}
		}
	}

	public static void setSfxVolume(int idx, float volume) {
		if (soundTable.get(idx) != null) {
			TapTheFrog2Sound sound = soundTable.get(idx);
			if (sound.streamID >= 0)
				sp.setVolume(sound.streamID, volume * 0.01f, volume * 0.01f);
			if (sound.mp != null)
				sound.mp.setVolume(volume * 0.01f, volume * 0.01f);
		}
	}

	public static void setMusicVolume(int idx, float volume) {
		if (soundTable.get(idx) != null) {
			TapTheFrog2Sound sound = soundTable.get(idx);
			if (sound.streamID >= 0)
				sp.setVolume(sound.streamID, volume * 0.01f, volume * 0.01f);
			if (sound.mp != null)
				sound.mp.setVolume(volume * 0.01f, volume * 0.01f);
		}
	}

	public static void stopMusic(int idx) {
		if (soundTable.get(idx) != null) {
			TapTheFrog2Sound sound = soundTable.get(idx);
			if (sound.streamID >= 0) {
				sp.stop(sound.streamID);
				sound.streamID = -1;
			}
			// Clearing the flag stops a seek still pending from starting playback after the stop.
			sound.playAfterSeek = false;
			if (sound.mp != null && sound.mp.isPlaying()) {
				// Pausing rather than stopping keeps the player prepared, so a later seekTo can
				// restart it.
				sound.mp.pause();
			}
		}
	}

	public static void stopSfx(int idx) {
		if (soundTable.get(idx) != null) {
			TapTheFrog2Sound sound = soundTable.get(idx);
			if (sound.streamID >= 0) {
				sp.stop(sound.streamID);
				sound.streamID = -1;
			}
			sound.playAfterSeek = false;
			if (sound.mp != null && sound.mp.isPlaying()) {
				sound.mp.pause();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Rebuilds the player from the same asset, prepared asynchronously; returning true marks
		// the error handled, so MediaPlayer does not call onCompletion.
		try {
			mp.reset();
			Activity activity = TapTheFrog2Activity.getActivity();
			AssetFileDescriptor afd = activity.getAssets().openFd(file);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			mp.prepareAsync();
			mp.setLooping(looped);
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Seeks that come after a stop leave the player paused.
		if (!playAfterSeek)
			return;
		mp.setLooping(looped);
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}
}
