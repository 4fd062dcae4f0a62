/*
 * Runs a game of joining pairs on a 16 by 9 board, either dealt fresh or restored from the JSON in
 * the intent's "state" extra. A second touch on a tile of the same value starts a path search. A
 * joined pair is emptied, scored and drawn as a line, then the model gravitates by level, and a
 * cleared board deals the next level. Every change of model, orientation or settings goes through
 * showModel, which resets the selection, reshuffles a stuck board and refreshes the hint and
 * status. The pause screen's result decides whether the game is saved, recorded and ended,
 * restarted or resumed.
 */
package com.cydazo.onetfruit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

/**
 * The play screen: deals or resumes a board, takes off the pairs that the player joins, and hands
 * the pause screen's choices on.
 */
public class PlayActivity extends BaseActivity implements BoardView.OnTileTouchListener {
	/**
	 * The size of every board dealt, at every level.
	 */
	static final int WIDTH = 16, HEIGHT = 9;
	static final int PAIR_SCORE = 10;
	private static final int REQUEST_PAUSE = 1;

	private final DFSAlgorithm mDfs = new DFSAlgorithm();
	private OnetModel mModel;
	private int mLevel, mScore;
	private Point mSelected;
	private BoardView mBoard;
	private TextView mStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		mBoard = (BoardView) findViewById(R.id.board);
		mBoard.setOnTileTouchListener(this);
		mStatus = (TextView) findViewById(R.id.status);
		findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pause();
			}
		});

		applyOrientation();
		// fromJson gives null both for a missing extra and for unreadable text, so either case
		// starts a new game.
		GameState state = GameState.fromJson(getIntent().getStringExtra("state"));
		if (state != null) {
			mModel = state.toModel();
			mScore = state.mScore;
			mLevel = state.mLevel;
			showModel();
		} else {
			newGame();
		}
	}

	private void newGame() {
		mLevel = 1;
		mScore = 0;
		mModel = new OnetModel(WIDTH, HEIGHT);
		showModel();
	}

	/**
	 * Turns the board with the screen, shuffles it when no pair can be joined, and shows it with its
	 * hint.
	 */
	private void showModel() {
		mSelected = null;
		mBoard.setSelected(null);
		mModel.setPortrait(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		Point[] pair = mModel.findPair();
		// The board is shuffled only once. If it still has no joinable pair, pair stays null and
		// no hint is shown.
		if (pair == null) {
			mModel.randomize();
			pair = mModel.findPair();
		}
		mBoard.setModel(mModel);
		mBoard.setHint(mConfig.mHintEnabled ? pair : null);
		mStatus.setText(getString(R.string.status, mLevel, mScore));
	}

	@Override
	public void onTileTouched(int x, int y) {
		int value = mModel.getData(x, y);
		if (value == OnetModel.EMPTY)
			return;
		Point touched = new Point(x, y);
		SearchNode path = null;
		// A search runs only when a different tile of the same value is touched. Otherwise the
		// touched tile becomes the new selection, so a mismatched or unjoinable second touch
		// starts over from that tile.
		if (mSelected != null && !mSelected.equals(touched) && mModel.getData(mSelected.x, mSelected.y) == value)
			path = mDfs.getNodeDFS(mModel, mSelected, touched);
		if (path == null) {
			mSelected = touched;
			mBoard.setSelected(touched);
			return;
		}

		mModel.setData(mSelected.x, mSelected.y, OnetModel.EMPTY);
		mModel.setData(x, y, OnetModel.EMPTY);
		mScore += PAIR_SCORE;
		if (mConfig.mSoundEnabled)
			mBoard.playSoundEffect(SoundEffectConstants.CLICK);
		mBoard.showPath(path);
		// Gravity is applied after the path is handed to the board, and the path holds its own
		// points, so the line is drawn where the removed tiles were.
		mModel.gravitate(mLevel);
		// A cleared board deals a new one at the next level, and the score carries over.
		if (mModel.isFinished()) {
			mLevel++;
			mModel = new OnetModel(WIDTH, HEIGHT);
		}
		showModel();
	}

	private void pause() {
		Intent intent = new Intent(this, PauseActivity.class);
		intent.putExtra(PauseActivity.SCORE, mScore);
		startActivityForResult(intent, REQUEST_PAUSE);
	}

	@Override
	public void onBackPressed() {
		pause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PAUSE)
			return;
		// The game is saved under the key "onetFruit" in this file. Ending the game removes that
		// save, so the ended game cannot be resumed.
		SharedPreferences saved = getSharedPreferences("saveGame", Context.MODE_PRIVATE);
		if (resultCode == PauseActivity.RESULT_SAVE_GAME) {
			saved.edit().putString("onetFruit", new GameState(mModel, mScore, mLevel).toJson()).commit();
			finish();
		} else if (resultCode == PauseActivity.RESULT_END_GAME) {
			ScoreActivity.recordScore(this, mScore);
			saved.edit().remove("onetFruit").commit();
			finish();
		} else {
			// The pause screen may have changed the orientation and the hint.
			applyOrientation();
			// Restart also resets the level to 1 and the score to 0. Any other result keeps the
			// game and only redraws it.
			if (resultCode == PauseActivity.RESULT_RESTART)
				newGame();
			else
				showModel();
		}
	}

	private void applyOrientation() {
		// Auto maps to UNSPECIFIED, which leaves the choice of orientation to the system.
		if (mConfig.mOrientation == Config.ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (mConfig.mOrientation == Config.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showModel();
	}
}
