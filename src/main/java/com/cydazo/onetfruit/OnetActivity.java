/*
 * Main menu screen: each button opens another screen, toggles music, or leads to the Scoreloop
 * leaderboard. Play first reads any saved game from the "saveGame" preferences and, when one
 * parses, asks whether to continue it or start fresh. Either way a MoPub interstitial is loaded
 * just before PlayActivity starts, and onResume shows it once it is ready after the player comes
 * back. Leaving the menu with Back or Exit shows an AppBrain interstitial, and the music player is
 * released only when the activity is finishing.
 */
package com.cydazo.onetfruit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.mopub.mobileads.MoPubInterstitial;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class OnetActivity extends BaseActivity implements View.OnClickListener {
	private Button mPlay, mScore, mInstruction, mCredits, mExit, mMusic, mScoreloop;
	/**
	 * Root view whose background is swapped between the portrait and landscape art.
	 */
	private RelativeLayout mLayout;
	/**
	 * Loaded before each game start and shown on resume; requestInterstitial replaces it with a
	 * new instance each time rather than reloading it.
	 */
	private MoPubInterstitial mInterstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mPlay = (Button) findViewById(R.id.play);
		mPlay.setOnClickListener(this);
		mScore = (Button) findViewById(R.id.score);
		mScore.setOnClickListener(this);
		mInstruction = (Button) findViewById(R.id.instruction);
		mInstruction.setOnClickListener(this);
		mCredits = (Button) findViewById(R.id.credits);
		mCredits.setOnClickListener(this);
		mExit = (Button) findViewById(R.id.exit);
		mExit.setOnClickListener(this);
		mMusic = (Button) findViewById(R.id.sound);
		mMusic.setOnClickListener(this);

		mScoreloop = (Button) findViewById(R.id.scoreloop);
		mScoreloop.setOnClickListener(this);

		mLayout = (RelativeLayout) findViewById(R.id.main_root);

		mApp.syncMusic();
		updateMusicIcon();

		// Picks the background art for the orientation the activity starts in;
		// onConfigurationChanged repeats the choice for later turns.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			mLayout.setBackgroundResource(R.drawable.bg_main_p);
		else
			mLayout.setBackgroundResource(R.drawable.bg_main_l);
	}
	
	private void requestInterstitial() {
		// Preload an interstitial; it is shown when this activity resumes
		if (mInterstitial != null)
			mInterstitial.destroy();
		// Any previous instance was destroyed just above, so only the newest request is held.
		mInterstitial = new MoPubInterstitial(this, getResources().getString(R.string.ad_full_unit_id));
		mInterstitial.load();
	}

	@Override
	public void onClick(View v) {
		if (v == mPlay) {
			// A saved game is a JSON string under key "onetFruit"; the null default marks that
			// nothing was saved.
			SharedPreferences settings = getSharedPreferences("saveGame", Context.MODE_PRIVATE);
			String json = settings.getString("onetFruit", null);
			final GameState state = GameState.fromJson(json);
			// A parsed state leads to the continue-or-new dialog; otherwise a new game starts at
			// once.
			if (state != null) {
				askForContinue(json, state);
			} else {
				requestInterstitial();
				startActivity(new Intent(this, PlayActivity.class));
			}
		} else if (v == mScore) {
			startActivity(new Intent(this, ScoreActivity.class));
		} else if (v == mInstruction) {
			startActivity(new Intent(this, InstructionActivity.class));
		} else if (v == mCredits) {
			Intent intent = new Intent(this, CreditActivity.class);
			startActivity(intent);
		} else if (v == mExit) {
			// Exit goes through onBackPressed so it shows the same AppBrain interstitial as the
			// Back key.
			onBackPressed();
		} else if (v == mMusic) {
			mApp.toggleMusic();
			updateMusicIcon();
		} else if (v == mScoreloop) {
			final ScoreloopManager sl = ScoreloopManagerSingleton.get();
			
			final Continuation<Boolean> onContinue = new Continuation<Boolean>() {

				@Override
				public void withValue(Boolean value, Exception exception) {
					// Leaderboards open only when the terms callback reports true; null or false
					// shows a toast instead.
					if (value == null || !value)
						Toast.makeText(OnetActivity.this, R.string.scoreloop_disabled, Toast.LENGTH_SHORT).show();
	               else {
	            	   final Intent intent = new Intent(OnetActivity.this, LeaderboardsScreenActivity.class);
	            	   intent.putExtra("leaderboard", 2);
	            	   startActivity(intent);
	               }
				}
			};
			// The answer arrives later through onContinue, not as a return value.
			sl.askUserToAcceptTermsOfService(this, onContinue);
		}		
	}

	/**
	 * Continue passes the raw saved JSON to PlayActivity under "state"; New Game starts without
	 * it, and cancelling the dialog starts nothing.
	 */
	private void askForContinue(final String json, GameState state) {
		DialogInterface.OnClickListener doContinue= new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Intent intent = new Intent(OnetActivity.this, PlayActivity.class);
				intent.putExtra("state", json);
				requestInterstitial();
				startActivity(intent);
			}
		};
		
		DialogInterface.OnClickListener doNewGame = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				requestInterstitial();
				startActivity(new Intent(OnetActivity.this, PlayActivity.class));
			}
		};

		new AlertDialog.Builder(this)
		.setCancelable(true)
		.setMessage(R.string.continue_message)
		.setPositiveButton(R.string.continue_label, doContinue)
		.setNeutralButton(R.string.new_game, doNewGame)
		.show();
	}

	/**
	 * Clearing the old drawable's callback before replacing it stops that drawable from keeping a
	 * reference back to the button.
	 */
	private void updateMusicIcon() {
		if (mMusic.getBackground() != null)
			mMusic.getBackground().setCallback(null);
		mMusic.setBackgroundResource(mConfig.mMusicEnabled ? R.drawable.sound1 : R.drawable.sound0);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateMusicIcon();
		// Shows the ad that was preloaded when a game was launched, once the player is back here
		// and it has finished loading.
		if (mInterstitial != null && mInterstitial.isReady()) {
			mInterstitial.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Shown before super.onBackPressed finishes the activity.
		AppBrain.getAds().showInterstitial(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The shared music player is released only when the activity is really finishing, not when
		// it is recreated.
		if (isFinishing())
			mApp.releaseMusicPlayer();
		if (mInterstitial != null)
			mInterstitial.destroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Same background choice as in onCreate, applied to the new orientation.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			mLayout.setBackgroundResource(R.drawable.bg_main_p);
		else
			mLayout.setBackgroundResource(R.drawable.bg_main_l);

		super.onConfigurationChanged(newConfig);
	}
}
