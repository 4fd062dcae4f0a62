/*
 * Tests the main menu activity under Robolectric. Each test builds OnetActivity and clicks a
 * button through click(), which idles the main looper so the posted work has run. It then checks
 * what changed: background drawables, the music player held by the application, started intents,
 * dialogs and toasts. The answer, player and backgroundOf helpers are static so that PauseTest and
 * PlayTest can reuse them. Before each test, knowTheMusic gives ShadowMediaPlayer media info for
 * any data source, so the players the activities create can be prepared and played.
 */
package com.cydazo.onetfruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main menu, OnetActivity, and the screens that it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Before
	public void knowTheMusic() {
		// Every source gets a duration of 1000 ms and a preparation delay of 0, so preparing
		// finishes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Clicks a button of the latest alert dialog, such as DialogInterface.BUTTON_POSITIVE. It then
	 * idles the main looper so the click's posted work has run before the caller checks anything.
	 */
	static void answer(int dialogButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MediaPlayer player() {
		// Reads the application's private mPlayer field by reflection. The exit test expects it to
		// be null once the menu has been destroyed.
		return ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mPlayer");
	}

	static int backgroundOf(View view) {
		// Gives the resource id the background drawable was created from, so drawables are
		// compared by id rather than by object.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static Activity click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Builds the screen that the last click started and gives its text. */
	private static String textOfStarted(Activity menu) throws ClassNotFoundException {
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// The started screen's class is loaded from the intent's component name. The intent itself
		// is passed to the builder so that its extras reach the screen.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return ((TextView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void theMenuBackgroundFollowsTheOrientation() {
		ActivityController<OnetActivity> menu = Robolectric.buildActivity(OnetActivity.class).setup();
		View root = menu.get().findViewById(R.id.main_root);
		assertEquals(R.drawable.bg_main_p, backgroundOf(root));

		// setQualifiers changes the configuration and configurationChange delivers it to the
		// running menu. A menu set up afterwards must start in landscape as well.
		RuntimeEnvironment.setQualifiers("+land");
		menu.configurationChange();
		assertEquals(R.drawable.bg_main_l, backgroundOf(root));
		assertEquals(R.drawable.bg_main_l, backgroundOf(Robolectric.setupActivity(OnetActivity.class).findViewById(R.id.main_root)));
	}

	@Test
	public void theSoundButtonFlipsTheMusic() {
		OnetActivity menu = Robolectric.setupActivity(OnetActivity.class);
		View sound = menu.findViewById(R.id.sound);
		assertEquals(R.drawable.sound1, backgroundOf(sound));
		assertTrue(player().isPlaying());

		click(menu, R.id.sound);
		// The switch is checked on the application's shared Config, not on the activity.
		assertFalse(((OnetApplication) menu.getApplication()).mConfig.mMusicEnabled);
		assertEquals(R.drawable.sound0, backgroundOf(sound));
		assertFalse(player().isPlaying());

		click(menu, R.id.sound);
		assertEquals(R.drawable.sound1, backgroundOf(sound));
		assertTrue(player().isPlaying());
	}

	@Test
	public void exitAsksForTheInterstitialThenClosesAndReleasesTheMusic() {
		ActivityController<OnetActivity> menu = Robolectric.buildActivity(OnetActivity.class).setup();
		click(menu.get(), R.id.exit);
		// The first AppBrain log line must name the interstitial request made by the menu.
		assertTrue(ShadowLog.getLogsForTag("AppBrain").get(0).msg.contains("interstitial asked for by OnetActivity"));
		assertTrue(menu.get().isFinishing());
		// The lifecycle is driven through destroy before the player is checked, because finishing
		// alone does not run onDestroy.
		menu.pause().stop().destroy();
		assertNull(player());
	}

	@Test
	public void scoreloopPutsTheTermsAndOpensTheLeaderboardOnlyWhenAccepted() {
		OnetActivity menu = Robolectric.setupActivity(OnetActivity.class);
		click(menu, R.id.scoreloop);
		// Declining shows the disabled toast and starts nothing. Accepting afterwards must start
		// the leaderboard screen with the extra leaderboard set to 2.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(menu.getString(R.string.scoreloop_disabled), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		click(menu, R.id.scoreloop);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("leaderboard", 0));
	}

	@Test
	public void scoresShowTheRecordedScoresBestFirstOrALineForNone() throws Exception {
		OnetActivity menu = Robolectric.setupActivity(OnetActivity.class);
		assertEquals(menu.getString(R.string.no_scores), textOfStarted(click(menu, R.id.score)));

		ScoreActivity.recordScore(menu, 40);
		ScoreActivity.recordScore(menu, 120);
		ScoreActivity.recordScore(menu, 70);
		// Scores recorded out of order come back best first, one numbered line each, with two
		// spaces after the number.
		assertEquals("1.  120\n2.  70\n3.  40", textOfStarted(click(menu, R.id.score)));
	}

	@Test
	public void instructionsAndCreditsShowTheirText() throws Exception {
		OnetActivity menu = Robolectric.setupActivity(OnetActivity.class);
		assertEquals(menu.getString(R.string.instructions), textOfStarted(click(menu, R.id.instruction)));
		assertEquals(menu.getString(R.string.credits_text), textOfStarted(click(menu, R.id.credits)));
	}
}
