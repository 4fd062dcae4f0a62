/*
 * Tests PlayActivity in landscape under Robolectric. play() serialises an OnetModel with a score
 * and level into the "state" extra and sets up the activity with it. Tests then tap cells at
 * BoardView's cell centres and check the model, read from the private mModel field, and the status
 * line. ClickCounter shadows ViewRootImpl to count sound effects. pauseAnswers plays the pause
 * screen's part by sending a result straight back. assertNewGame states what every fresh deal must
 * hold.
 */
package com.cydazo.onetfruit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewRootImpl;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The play screen, in landscape unless a test turns it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = PlayTest.ClickCounter.class)
public class PlayTest {
	/**
	 * E is the model's empty cell, kept apart from 0, which is an ordinary tile value on these
	 * boards.
	 */
	private static final int E = OnetModel.EMPTY;

	/** Counts the sound effects that views play. */
	@Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
	public static class ClickCounter extends ShadowViewRootImpl {
		/**
		 * Static so tests can reset it and read it. Each counting test sets it to 0 first.
		 */
		static int clicks;

		@Implementation
		@Override
		public void playSoundEffect(int effectId) {
			clicks++;
		}
	}

	/**
	 * data lists the cells row by row, width values per row. setup() brings the activity to
	 * resumed with that game loaded.
	 */
	private static ActivityController<PlayActivity> play(int width, int height, int score, int level, int... data) {
		String json = new GameState(new OnetModel(width, height, data), score, level).toJson();
		return Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("state", json)).setup();
	}

	private static OnetModel model(Activity play) {
		return ReflectionHelpers.getField(play, "mModel");
	}

	private static String status(Activity play) {
		return ((TextView) play.findViewById(R.id.status)).getText().toString();
	}

	private static void tap(Activity play, int x, int y) {
		BoardView board = play.findViewById(R.id.board);
		PointF p = board.centerOf(x, y);
		// A single ACTION_DOWN at the cell's centre is taken as a tap; no ACTION_UP is sent.
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
	}

	/** Opens the pause screen as the pause button does, and answers with its result. */
	private static void pauseAnswers(Activity play, int resultCode) {
		play.findViewById(R.id.pause).performClick();
		ShadowActivity shadow = shadowOf(play);
		// The pause screen is never built. Its intent is taken from the shadow and the result is
		// delivered back as onActivityResult.
		Intent pause = shadow.getNextStartedActivityForResult().intent;
		assertEquals(PauseActivity.class.getName(), pause.getComponent().getClassName());
		shadow.receiveResult(pause, resultCode, null);
	}

	static void assertNewGame(OnetModel model) {
		// Counts tiles of the 36 values, which must appear four times each. A value of 36 or more
		// would fall outside counts and fail the test.
		int[] counts = new int[36];
		for (int v : model.getData())
			counts[v]++;
		for (int count : counts)
			assertEquals(4, count);
		assertEquals(PlayActivity.WIDTH * PlayActivity.HEIGHT, model.getData().length);
		assertTrue(model.isPaired());
	}

	@Test
	public void withoutASavedGameANewBoardIsDealtAndShuffled() {
		PlayActivity play = Robolectric.setupActivity(PlayActivity.class);
		OnetModel model = model(play);
		assertNewGame(model);
		int[] inOrder = new int[144];
		// The board an unshuffled deal of i / 2 % 36 would give: 0,0,1,1 up to 35,35, then the
		// same again from i = 72.
		for (int i = 0; i < 144; i++)
			inOrder[i] = i / 2 % 36;
		assertFalse(Arrays.equals(inOrder, model.getData()));
		assertEquals(play.getString(R.string.status, 1, 0), status(play));
	}

	@Test
	public void aSavedGameIsOfferedToContinueOrANewGameIsDealt() {
		OnetModel saved = new OnetModel(2, 1, new int[] { 5, 5 });
		String json = new GameState(saved, 70, 3).toJson();
		// The saved game is kept in the saveGame preferences under onetFruit, where the menu's
		// play button finds it.
		RuntimeEnvironment.getApplication().getSharedPreferences("saveGame", Context.MODE_PRIVATE).edit().putString("onetFruit", json).commit();
		OnetActivity menu = Robolectric.setupActivity(OnetActivity.class);

		menu.findViewById(R.id.play).performClick();
		// Continue, the positive button, starts play with the saved 2x1 board, level 3 and score
		// 70. The neutral button later starts play with no state extra, so a new game is dealt.
		MenuTest.answer(DialogInterface.BUTTON_POSITIVE);
		Intent resume = shadowOf(menu).getNextStartedActivity();
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, resume).setup().get();
		assertArrayEquals(new int[] { 5, 5 }, model(play).getData());
		assertEquals(play.getString(R.string.status, 3, 70), status(play));

		menu.findViewById(R.id.play).performClick();
		MenuTest.answer(DialogInterface.BUTTON_NEUTRAL);
		Intent fresh = shadowOf(menu).getNextStartedActivity();
		assertNull(fresh.getStringExtra("state"));
		assertNewGame(model(Robolectric.buildActivity(PlayActivity.class, fresh).setup().get()));
	}

	@Test
	public void aJoinedPairIsTakenOffAndOtherPairsStay() {
		// The three taps select the two walled-in 0s and then another value, so no pair is taken
		// and the score stays 30.
		PlayActivity play = play(5, 3, 30, 1,
				1, 1, 2, 3, 4,
				5, 0, 6, 0, 7,
				8, 9, 10, 11, 12).get();
		tap(play, 1, 1);
		tap(play, 3, 1); // the same value, walled in: no line joins them
		tap(play, 2, 0); // another value
		assertEquals(0, model(play).getData(1, 1));
		assertEquals(0, model(play).getData(3, 1));
		assertEquals(play.getString(R.string.status, 1, 30), status(play));

		tap(play, 0, 0);
		tap(play, 1, 0);
		assertEquals(E, model(play).getData(0, 0));
		assertEquals(E, model(play).getData(1, 0));
		// One pair adds PAIR_SCORE and the level stays 1.
		assertEquals(play.getString(R.string.status, 1, 30 + PlayActivity.PAIR_SCORE), status(play));
		// The 0s were left walled in, so the board was shuffled until a pair can be joined.
		assertTrue(model(play).isPaired());
	}

	@Test
	public void afterEachPairTheLevelsGravityMovesTheTiles() {
		PlayActivity play = play(3, 3, 0, OnetModel.GRAVITY_TOP,
				1, E, 2,
				1, 3, 2,
				5, 6, 7).get();
		// With both 1s gone, GRAVITY_TOP moves each column's tiles up over the gaps: column 0
		// becomes 5,E,E and column 1 becomes 3,6,E.
		tap(play, 0, 0);
		tap(play, 0, 1);
		assertArrayEquals(new int[] { 5, 3, 2, E, 6, 2, E, E, 7 }, model(play).getData());
	}

	@Test
	public void aClearedBoardStartsTheNextLevel() {
		// Taking the only pair at level 2 with score 50 must give level 3, score 60 and a fresh
		// deal.
		PlayActivity play = play(2, 1, 50, 2, 7, 7).get();
		tap(play, 0, 0);
		tap(play, 1, 0);
		assertNewGame(model(play));
		assertEquals(play.getString(R.string.status, 3, 60), status(play));
	}

	@Test
	public void pauseRestartDealsANewGame() {
		PlayActivity play = play(2, 1, 50, 2, 7, 7).get();
		// Restart deals a new game at level 1 with score 0 and keeps the activity running.
		pauseAnswers(play, PauseActivity.RESULT_RESTART);
		assertNewGame(model(play));
		assertEquals(play.getString(R.string.status, 1, 0), status(play));
		assertFalse(play.isFinishing());
	}

	@Test
	public void pauseSaveKeepsTheGameForContinue() {
		PlayActivity play = play(2, 1, 50, 2, 7, 7).get();
		pauseAnswers(play, PauseActivity.RESULT_SAVE_GAME);
		assertTrue(play.isFinishing());
		// The game is read back from the same preferences key the menu uses to offer continuing.
		String json = play.getSharedPreferences("saveGame", Context.MODE_PRIVATE).getString("onetFruit", null);
		GameState saved = GameState.fromJson(json);
		assertArrayEquals(new int[] { 7, 7 }, saved.mData);
		assertEquals(50, saved.mScore);
		assertEquals(2, saved.mLevel);
	}

	@Test
	public void pauseEndRecordsTheScoreAndDropsTheSavedGame() {
		PlayActivity play = play(2, 1, 50, 2, 7, 7).get();
		// A save is put in first so that its removal by ending the game can be seen.
		play.getSharedPreferences("saveGame", Context.MODE_PRIVATE).edit().putString("onetFruit", "{}").commit();
		pauseAnswers(play, PauseActivity.RESULT_END_GAME);
		assertTrue(play.isFinishing());
		assertFalse(play.getSharedPreferences("saveGame", Context.MODE_PRIVATE).contains("onetFruit"));
		// A fresh ScoreActivity shows the recorded 50 as its only line.
		ScoreActivity scores = Robolectric.setupActivity(ScoreActivity.class);
		assertEquals("1.  50", ((TextView) scores.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void theHintMarksAJoinablePairWhileItIsOn() {
		PlayActivity play = play(3, 1, 0, 1, 4, 9, 4).get();
		// The board's private mHint holds the two ends of a joinable pair, here the 4s at 0,0 and
		// 2,0 joined past the 9.
		Point[] hint = ReflectionHelpers.getField(play.findViewById(R.id.board), "mHint");
		assertArrayEquals(new Point[] { new Point(0, 0), new Point(2, 0) }, hint);

		((OnetApplication) play.getApplication()).mConfig.mHintEnabled = false;
		// Coming back from the pause screen applies the changed Config, and with hints off the
		// mark is cleared.
		pauseAnswers(play, Activity.RESULT_OK);
		assertNull(ReflectionHelpers.getField(play.findViewById(R.id.board), "mHint"));
	}

	@Test
	public void eachPairTakenPlaysAClickWhileSoundIsOn() {
		PlayActivity play = play(4, 1, 0, 1, 7, 7, 8, 8).get();
		ClickCounter.clicks = 0;
		tap(play, 0, 0);
		tap(play, 1, 0);
		// One pair taken gives one click. The second pair, taken with sound off, must add none.
		assertEquals(1, ClickCounter.clicks);

		((OnetApplication) play.getApplication()).mConfig.mSoundEnabled = false;
		tap(play, 2, 0);
		tap(play, 3, 0);
		assertEquals(1, ClickCounter.clicks);
	}

	@Test
	public void theOrientationSettingTurnsTheScreenAndTheBoardTurnsWithIt() {
		// The landscape rows 1 2 3 and 1 2 3 turned to portrait become a board two wide with rows
		// 1 1, 2 2 and 3 3.
		ActivityController<PlayActivity> controller = play(3, 2, 0, 1, 1, 2, 3, 1, 2, 3);
		PlayActivity play = controller.get();
		((OnetApplication) play.getApplication()).mConfig.mOrientation = com.cydazo.onetfruit.Config.ORIENTATION_PORTRAIT;
		// The pause result makes the activity request portrait. The configuration change is then
		// delivered by hand, since Robolectric does not turn the screen itself.
		pauseAnswers(play, Activity.RESULT_OK);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertTrue(model(play).isPortrait());
		assertArrayEquals(new int[] { 1, 1, 2, 2, 3, 3 }, model(play).getData());
	}
}
