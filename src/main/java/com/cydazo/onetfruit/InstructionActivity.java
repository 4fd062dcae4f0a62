/*
 * Shows the how-to-play string in the same single-text layout that the credits and scores screens
 * use.
 */
package com.cydazo.onetfruit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * How to play.
 */
public class InstructionActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);
		((TextView) findViewById(R.id.text)).setText(R.string.instructions);
	}
}
