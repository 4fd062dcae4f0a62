/*
 * Shows the credits string in the single-text layout that the instructions and scores screens also
 * fill.
 */
package com.cydazo.onetfruit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The credits.
 */
public class CreditActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);
		((TextView) findViewById(R.id.text)).setText(R.string.credits_text);
	}
}
