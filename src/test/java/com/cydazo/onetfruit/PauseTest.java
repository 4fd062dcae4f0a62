/*
 * Tests PauseActivity under Robolectric, started with a score extra. Each of its buttons must
 * finish the activity with its own result code, some only after a dialog is answered. Its toggles
 * and spinner write to the application's shared Config. The music check reuses MenuTest.player.
 */
package com.cydazo.onetfruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The pause screen: its results and the settings that it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {
	private static PauseActivity pause(int score) {
		return Robolectric.buildActivity(PauseActivity.class, new Intent().putExtra(PauseActivity.SCORE, score)).setup().get();
	}

	/**
	 * Clicks the button and, when dialogButton is not 0, answers its dialog, then returns the
	 * result code the activity finished with. Before the dialog is answered the activity must
	 * still be running.
	 */
	private static int resultAfter(PauseActivity pause, int id, int dialogButton) {
		pause.findViewById(id).performClick();
		if (dialogButton != 0) {
			assertFalse(pause.isFinishing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(pause.isFinishing());
		return shadowOf(pause).getResultCode();
	}

	@Test
	public void eachChoiceAnswersItsResult() {
		assertEquals(Activity.RESULT_OK, resultAfter(pause(30), R.id.resume, 0));
		assertEquals(PauseActivity.RESULT_RESTART, resultAfter(pause(30), R.id.restart, AlertDialog.BUTTON_POSITIVE));
		assertEquals(PauseActivity.RESULT_SAVE_GAME, resultAfter(pause(30), R.id.end_game, AlertDialog.BUTTON_POSITIVE));
		// On the end-game dialog, the positive button saves the game and the neutral button ends
		// it.
		assertEquals(PauseActivity.RESULT_END_GAME, resultAfter(pause(30), R.id.end_game, AlertDialog.BUTTON_NEUTRAL));

		// Cleared so that the null check below sees only what the pause with score 0 did: with
		// nothing scored, ending asks no question.
		ShadowAlertDialog.reset();
		assertEquals(PauseActivity.RESULT_END_GAME, resultAfter(pause(0), R.id.end_game, 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theTogglesAndTheSpinnerChangeTheSharedSettings() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		PauseActivity pause = pause(30);
		Config config = ((OnetApplication) pause.getApplication()).mConfig;
		((Spinner) pause.findViewById(R.id.orientation)).setSelection(2);
		// The spinner's selection listener runs from the looper, so the looper is idled before
		// Config is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Config.ORIENTATION_LANDSCAPE, config.mOrientation);

		pause.findViewById(R.id.music).performClick();
		assertFalse(config.mMusicEnabled);
		assertFalse(MenuTest.player().isPlaying());
		pause.findViewById(R.id.music).performClick();
		assertTrue(MenuTest.player().isPlaying());

		pause.findViewById(R.id.sound).performClick();
		pause.findViewById(R.id.hint).performClick();
		assertFalse(config.mSoundEnabled);
		assertFalse(config.mHintEnabled);
	}
}
