/*
 * Pause screen launched from a game: it edits the orientation, music, sound and hint settings in
 * the shared mConfig and reports the player's choice back through its activity result. Resume
 * returns RESULT_OK, which is set at creation, and Restart returns RESULT_RESTART after a
 * confirmation. End Game returns RESULT_END_GAME at once when the passed score is zero; otherwise
 * it asks whether to save (RESULT_SAVE_GAME) or end. Widgets are filled from mConfig on create and
 * resume and written back to it on pause.
 */
package com.cydazo.onetfruit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

public class PauseActivity extends BaseActivity {
	/**
	 * Intent extra key for the current score, which decides whether ending the game asks about
	 * saving.
	 */
	public static final String SCORE = "score";
	public static final int RESULT_RESTART = 100;
	public static final int RESULT_END_GAME = 101;
	public static final int RESULT_SAVE_GAME = 102;
	
	private int mScore;
	private Spinner mOrientation;
	private ToggleButton mMusic;
	private ToggleButton mSound;
	private ToggleButton mHint;
	private Button mResume, mRestart, mEndGame;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pause);
		
		// Default result, so Resume and the Back key both report RESULT_OK unless a later button
		// sets another result.
		setResult(Activity.RESULT_OK);
		
        mOrientation = (Spinner) findViewById(R.id.orientation);
        mMusic = (ToggleButton) findViewById(R.id.music);
        mSound = (ToggleButton) findViewById(R.id.sound);
        mHint = (ToggleButton) findViewById(R.id.hint);
        mResume = (Button) findViewById(R.id.resume);
        mRestart = (Button) findViewById(R.id.restart);
        mEndGame = (Button) findViewById(R.id.end_game);
        
        // Requires the launching intent to carry extras; a missing score reads as 0.
        mScore = getIntent().getExtras().getInt(SCORE, 0);
        
        // Listeners are attached before updateView, so any setChecked that changes a toggle fires
        // its listener and writes the same value back into mConfig; the music listener also calls
        // syncMusic.
        initHandlers();
        updateView();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// Once the window has focus the views have their laid-out heights; unequal toggle heights
    	// or a zero-height Resume button are taken as a screen too small for the logo.
    	if (hasFocus) {
    		View music = findViewById(R.id.music);
    		View sound = findViewById(R.id.sound);
    		View resume = findViewById(R.id.resume);
    		// Hide logo on small screen
    		if (music.getHeight() != sound.getHeight() || resume.getHeight() == 0)
    			findViewById(R.id.logo).setVisibility(View.GONE);
    	}
    }

	void initHandlers() {
		mResume.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mRestart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(PauseActivity.this)
		    	.setMessage(R.string.restart_confirm)
	    		.setPositiveButton(R.string.yes, 
	    				new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
		    					setResult(RESULT_RESTART);
		    					finish();
			    			}
		    			})
	    		.setNegativeButton(R.string.no, null)
	    		.show();
			}
		});
		
		mEndGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A zero score skips the save question and ends the game at once.
				if (mScore == 0) {
					setResult(RESULT_END_GAME);
					finish();
					return;
				}

				DialogInterface.OnClickListener onSave = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						setResult(RESULT_SAVE_GAME);
						finish();
					}
				};
				
				DialogInterface.OnClickListener onEndGame = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						setResult(RESULT_END_GAME);
						finish();
					}
				};

				new AlertDialog.Builder(PauseActivity.this)
				.setCancelable(true)
				.setMessage(R.string.end_game_message)
				.setPositiveButton(R.string.save, onSave)
				.setNeutralButton(R.string.end, onEndGame)
				.show();
			}
		});
		
	    mOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
	         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            // The spinner position is stored unchanged as the orientation setting.
	            mConfig.mOrientation = position;
	         }
			
			@Override
	         public void onNothingSelected(AdapterView<?> parent) { }
	    });
	    
		mMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConfig.mMusicEnabled = isChecked;
				// Unlike the sound and hint toggles, a music change also calls syncMusic straight
				// away.
				mApp.syncMusic();
			}
			
		});
	    
		mSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConfig.mSoundEnabled = isChecked;
			}
			
		});
		
		mHint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConfig.mHintEnabled = isChecked;
			}
			
		});
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	updateView();
    }
    
    @Override
    protected void onPause() {
    	// Copies every widget into mConfig again so the settings hold the visible state when the
    	// screen is left.
    	mConfig.mOrientation = mOrientation.getSelectedItemPosition();
    	mConfig.mMusicEnabled = mMusic.isChecked();
    	mConfig.mSoundEnabled = mSound.isChecked();
    	mConfig.mHintEnabled = mHint.isChecked();

    	super.onPause();
    }

    private void updateView() {
    	mOrientation.setSelection(mConfig.mOrientation);
    	mMusic.setChecked(mConfig.mMusicEnabled);
    	mSound.setChecked(mConfig.mSoundEnabled);
    	mHint.setChecked(mConfig.mHintEnabled);
    }
}
