package com.cydazo.onetfruit;

import android.app.Application;
import android.media.MediaPlayer;

/**
 * Holds the shared settings and the background music player.
 */
public class OnetApplication extends Application {
	public final Config mConfig = new Config();
	private MediaPlayer mPlayer;

	/**
	 * Plays the music, looping, while it is enabled and pauses it while it is not.
	 */
	public void syncMusic() {
		if (mConfig.mMusicEnabled) {
			if (mPlayer == null) {
				// create gives null when the player cannot be prepared; the game goes on silent.
				mPlayer = MediaPlayer.create(this, R.raw.music);
				if (mPlayer == null)
					return;
				mPlayer.setLooping(true);
			}
			if (!mPlayer.isPlaying())
				mPlayer.start();
		} else if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public void toggleMusic() {
		mConfig.mMusicEnabled = !mConfig.mMusicEnabled;
		syncMusic();
	}

	public void releaseMusicPlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
