package com.cydazo.onetfruit;

/**
 * Settings shared by every screen; the application holds the one instance.
 */
public class Config {
	public static final int ORIENTATION_AUTO = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_LANDSCAPE = 2;

	public boolean mMusicEnabled = true;
	public boolean mSoundEnabled = true;
	public boolean mHintEnabled = true;
	/** Position in the pause screen's orientation spinner. */
	public int mOrientation = ORIENTATION_AUTO;
}
