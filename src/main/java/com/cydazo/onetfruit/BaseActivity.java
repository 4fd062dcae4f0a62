package com.cydazo.onetfruit;

import android.app.Activity;
import android.os.Bundle;

/**
 * Gives every game screen the application, which plays the music, and the shared settings.
 */
public class BaseActivity extends Activity {
	protected OnetApplication mApp;
	protected Config mConfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (OnetApplication) getApplication();
		mConfig = mApp.mConfig;
	}
}
