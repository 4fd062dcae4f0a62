/*
 * Stand-in for the Scoreloop SDK, which is not served here: the one ScoreloopManager.
 */
package com.scoreloop.client.android.ui;

public class ScoreloopManagerSingleton {
	private static final ScoreloopManager MANAGER = new ScoreloopManager();

	public static ScoreloopManager get() {
		return MANAGER;
	}
}
