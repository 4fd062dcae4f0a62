/*
 * Stand-in for the Scoreloop SDK, which is not served here: a plain screen in place of the
 * leaderboard, which lives on Scoreloop's server.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LeaderboardsScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Leaderboard " + getIntent().getIntExtra("leaderboard", 0));
		setContentView(text);
	}
}
