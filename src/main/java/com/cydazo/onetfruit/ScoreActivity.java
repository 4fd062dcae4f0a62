/*
 * Keeps every ended game's score in one preference string and shows the scores sorted from high to
 * low, numbered from 1.
 */
package com.cydazo.onetfruit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the scores of ended games, best first.
 */
public class ScoreActivity extends Activity {
	private static final String PREFS = "scores", KEY = "scores";

	/**
	 * Records the score of an ended game; the scores are kept as one comma-separated list.
	 */
	static void recordScore(Context context, int score) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String scores = prefs.getString(KEY, "");
		// An empty list takes the score alone, and later scores are appended after a comma.
		// Example: 40 gives "40", then 120 gives "40,120".
		prefs.edit().putString(KEY, scores.isEmpty() ? String.valueOf(score) : scores + "," + score).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);
		TextView text = (TextView) findViewById(R.id.text);

		String scores = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
		if (scores.isEmpty()) {
			text.setText(R.string.no_scores);
			return;
		}
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String score : scores.split(","))
			list.add(Integer.valueOf(score));
		// Reverse order puts the best first. Example: "40,120" is shown as "1.  120" and "2.  40".
		Collections.sort(list, Collections.reverseOrder());
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			lines.add((i + 1) + ".  " + list.get(i));
		text.setText(TextUtils.join("\n", lines));
	}
}
