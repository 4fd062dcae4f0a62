/*
 * Drives CylerenAdManager through Robolectric against the local AdServer on port 80, and checks
 * both what the user sees and which requests reach the server. Each test starts the activity with
 * string extras, waits with await for asynchronous work such as the ad request, and then reads the
 * request lines the server has recorded. Tests that stop the server put a new one on port 80 in a
 * finally block, because the static server is shared with later tests and is stopped after the
 * class.
 */
package mobi.cyleren.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import adserver.AdServer;

/**
 * The full-screen ad, started by a host app as CylerenAdManager with its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends AdTesting {
	/**
	 * Extras come as alternating key and value strings; setup() takes the activity through create,
	 * start and resume before it is returned.
	 */
	private CylerenAdManager start(String... extras) {
		Intent intent = new Intent(app, CylerenAdManager.class);
		intent.putExtras(bundle(extras));
		return Robolectric.buildActivity(CylerenAdManager.class, intent).setup().get();
	}

	@Test
	public void theZonesAdPageIsShownAndSkipClosesTheScreen() throws Exception {
		CylerenAdManager manager = start("zoneId", "sample", "showAt", "start");
		CylerenAdController c = manager.controller;
		await(() -> c.adComponentView != null);
		// The server records the POST form as one line, so the zoneId and showAt extras show up
		// here as zoneid and showat.
		assertEquals(1, requests("POST /delivery/adapi.php zoneid=sample showat=start").size());
		// The WebView loads a startAd.html copy in the cache directory, and the next check shows
		// that this file holds the server's page.
		String url = shadowOf((WebView) c.adComponentView).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/startAd.html"));
		assertTrue(new String(Files.readAllBytes(new File(app.getCacheDir(), "startAd.html").toPath())).contains("Sample ad"));
		await(() -> new File(app.getCacheDir(), "ormma_A-AN-2.0.1.js").exists());
		// No skip button is shown until the page reports that it has finished loading.
		assertNull(button(c.adPanel, "Skip Ad"));

		// The page has loaded: the skip button comes, and closes the screen.
		shadowOf((WebView) c.adComponentView).getWebViewClient().onPageFinished(c.adComponentView, url);
		await(() -> button(c.adPanel, "Skip Ad") != null);
		button(c.adPanel, "Skip Ad").performClick();
		assertTrue(manager.isFinishing());
	}

	@Test
	public void backClosesTheScreenOnceTheAdHasBeenSeenLongEnough() throws Exception {
		CylerenAdManager manager = start("zoneId", "sample", "showAt", "start", "minimumSessionTime", "60", "mustSeeAdMsg", "Watch it");
		await(() -> manager.controller.adComponentView != null);
		// With a minimum session time of 60 seconds, back shows the mustSeeAdMsg text as a toast
		// and leaves the screen open.
		manager.onBackPressed();
		assertEquals("Watch it", ShadowToast.getTextOfLatestToast());
		assertFalse(manager.isFinishing());

		// Dropping the required time to zero lets the next back press finish the activity.
		manager.minimumSessionTimeInSeconds = 0;
		manager.onBackPressed();
		assertTrue(manager.isFinishing());
	}

	@Test
	public void thePageCallsThroughItsJavaScriptInterface() throws Exception {
		CylerenAdManager manager = start("zoneId", "sample", "showAt", "start");
		CylerenAdController c = manager.controller;
		await(() -> c.adComponentView != null);
		String impression = "http://a.adserver.example/impression.php?zoneid=sample";
		// The impression address is only registered here; notifyOnce sends it, and a second
		// notifyOnce sends neither another request nor another broadcast.
		c.jsInterface.addNotifyUrlsToHashTable(impression);
		c.jsInterface.notifyOnce();
		await(() -> requests("GET /impression.php").size() == 1);
		assertEquals("mobi.cyleren.ad.present_screen", shadowOf(app).getBroadcastIntents().get(0).getAction());
		c.jsInterface.notifyOnce();
		// Gives a duplicate request time to reach the server before the counts are checked.
		Thread.sleep(300);
		assertEquals(1, requests("GET /impression.php").size());
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());

		c.jsInterface.notify("http://a.adserver.example/click.php?zoneid=sample", "<html/>");
		// The click address is requested with an ah parameter of 32 hex digits added after zoneid.
		assertTrue(requests("GET /click.php").get(0).matches("GET /click.php\\?zoneid=sample&ah=[0-9a-f]{32}"));

		c.jsInterface.showSkipPage();
		await(() -> button(c.adPanel, "Skip Ad") != null);
	}

	@Test
	public void noAdOrNoNetworkClosesTheScreen() throws Exception {
		CylerenAdManager noAd = start("zoneId", "nothing", "showAt", "start");
		// The server answers the zone nothing with an empty body when zones holds no page for it,
		// and the screen then closes.
		await(noAd::isFinishing);
		assertEquals(1, requests("POST /delivery/adapi.php zoneid=nothing").size());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the second start closes without sending anything, so the only ad
		// request counted is the first one; the log is cleared before each test.
		shadowOf(cm).setActiveNetworkInfo(null);
		CylerenAdManager offline = start("zoneId", "sample", "showAt", "start");
		await(offline::isFinishing);
		assertEquals(1, adRequests());
	}

	@Test
	public void aStoppedServerClosesTheScreenOrWithViewMandatoryOffersRetry() throws Exception {
		server.stop();
		try {
			CylerenAdManager closed = start("zoneId", "sample", "showAt", "start");
			// With the server stopped, the connection fails and, without viewMandatory, the screen
			// just closes.
			await(closed::isFinishing);

			CylerenAdManager mandatory = start("zoneId", "sample", "showAt", "start", "viewMandatory", "true");
			CylerenAdController c = mandatory.controller;
			// With viewMandatory the screen stays open and offers Retry and Exit instead.
			await(() -> button(c.adPanel, "Retry") != null);
			assertNotNull(button(c.adPanel, "Exit"));
			assertFalse(mandatory.isFinishing());

			// Port 80 answers again before Retry, so the retried request succeeds; the count is 1
			// because the failed attempts reached no server.
			server = new AdServer(80, new File("stubs/adserver/zones"));
			button(c.adPanel, "Retry").performClick();
			await(() -> c.adComponentView != null);
			assertEquals(1, adRequests());
		} finally {
			// Stopped again so that port 80 is free for the server the later tests use.
			server.stop();
			server = new AdServer(80, new File("stubs/adserver/zones"));
		}
	}

	@Test
	public void exitOnTheMandatoryMessageLetsTheHostLeaveToo() throws Exception {
		server.stop();
		try {
			CylerenAdManager manager = start("zoneId", "sample", "showAt", "start", "viewMandatory", "true");
			await(() -> button(manager.controller.adPanel, "Exit") != null);
			// Cleared first, so the assertion shows that Exit is what sets it.
			CylerenAdController.closeCylerenActivity = false;
			button(manager.controller.adPanel, "Exit").performClick();
			assertTrue(CylerenAdController.closeCylerenActivity);
			assertTrue(manager.isFinishing());
		} finally {
			// Restores the server this test stopped.
			server = new AdServer(80, new File("stubs/adserver/zones"));
		}
	}

	@Test
	public void aBlockedRequestSendsNothing() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator code begins with the country code 310, which is in the exclusion list, so
		// this start sends no ad request.
		shadowOf(tm).setNetworkOperator("310260");
		CylerenAdManager byCountry = start("zoneId", "sample", "showAt", "start", "mccExclusionList", "404, 310");
		assertFalse(byCountry.controller.shouldRefresh);

		// Stores the host's flag paid as true, matching flagValueToCompare, so blockAds applies to
		// the second start.
		app.getSharedPreferences("host", Context.MODE_PRIVATE).edit().putBoolean("paid", true).commit();
		CylerenAdManager byFlag = start("zoneId", "sample", "showAt", "start", "blockAds", "true", "preferenceName", "host",
				"preAdFlagName", "paid", "flagDataType", "boolean", "flagValueToCompare", "true");
		assertFalse(byFlag.controller.shouldRefresh);

		// Waits so that any request from either start would have been recorded.
		Thread.sleep(300);
		assertEquals(0, adRequests());
	}

	@Test
	public void pastTheTimeoutTheSkipButtonComesAndProceedTimeClosesTheScreen() throws Exception {
		server.stop();
		// A server that takes the request and never answers.
		ServerSocket slow = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
		try {
			CylerenAdController.advId = "known";
			CylerenAdManager manager = start("zoneId", "sample", "showAt", "start", "timeout", "1", "proceedTime", "1");
			CylerenAdController c = manager.controller;
			// The skip button appears first; the screen then closes by itself once proceedTime has
			// passed.
			await(() -> button(c.adPanel, "Skip Ad") != null);
			assertFalse(manager.isFinishing());
			await(manager::isFinishing);
		} finally {
			slow.close();
			server = new AdServer(80, new File("stubs/adserver/zones"));
		}
	}
}
