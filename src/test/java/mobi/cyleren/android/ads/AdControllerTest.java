/*
 * Tests CylerenAdController against a stub AdServer that serves zones from files. Requests run on
 * background threads, so each check waits with await() and counts the requests the server logged.
 * The callback counts onNoFill and onLoadFailure calls for the tests to compare. The tests cover
 * keeping an ad with getAd and showing it later, reading a page's download address, following
 * redirects, the failure callbacks, timed refresh and caching the next full-screen ad.
 */
package mobi.cyleren.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdServer;

/**
 * In-app ads, asked for by a host activity through new CylerenAdController(activity, bundle,
 * callback).requestAddView().
 */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest extends AdTesting {
	private final AtomicInteger noFill = new AtomicInteger(), loadFailure = new AtomicInteger();
	private final IAddCallback callback = new IAddCallback() {
		public void onLoadFailure() {
			loadFailure.incrementAndGet();
		}

		public void onNoFill() {
			noFill.incrementAndGet();
		}
	};

	/**
	 * Builds a controller and starts its request in one step, returning it so the test can watch
	 * its views.
	 */
	private CylerenAdController request(Activity host, Bundle bundle) {
		CylerenAdController controller = new CylerenAdController(host, bundle, callback);
		controller.requestAddView();
		return controller;
	}

	@Test
	public void getAdKeepsAnAdThatShowThenPutsOverTheActivity() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CylerenAdController getAd = request(host, bundle("zoneId", "sample", "showAt", "inapp", "adType", "getAd"));
		await(() -> getAd.adCacheView != null);
		// Exactly one ad POST for zone sample must have reached the server, and the kept view is
		// not yet attached anywhere.
		assertEquals(1, requests("POST /delivery/adapi.php zoneid=sample showat=in").size());
		assertNull(getAd.adCacheView.getParent());

		// The kept page gives its addresses, as its script does once it has loaded.
		getAd.jsInterface.populateCacheNotifyUrlsToHashTable("http://a.adserver.example/imp.php?z=inapp7&c=1");
		// Saving the addresses is what hands the kept view to CylerenManager as the cached ad.
		getAd.jsInterface.SaveUrlsOnce();
		await(() -> CylerenManager.getInstance(host).getCacheAdType() == getAd.adCacheView);

		// A show request for the same zone puts the cached view into its panel over the activity's
		// content, without asking the server. The ad request count stays 1 and the cache is
		// emptied.
		CylerenAdController show = request(host, bundle("zoneId", "sample", "showAt", "inapp", "adType", "show"));
		await(() -> show.adComponentView == getAd.adCacheView && getAd.adCacheView.getParent() == show.adPanel);
		assertSame(host.findViewById(android.R.id.content), show.adPanel.getParent());
		assertNull(CylerenManager.getInstance(host).getCacheAdType());
		assertEquals(1, adRequests());
		// Showing the kept ad sends its impression address once.
		await(() -> requests("GET /imp.php?z=inapp7&c=1").size() == 1);

		// The skip button clears the ad off the activity.
		await(() -> button(show.adPanel, "Skip Ad") != null);
		button(show.adPanel, "Skip Ad").performClick();
		await(() -> show.adPanel.getChildCount() == 0);

		// With the cache empty, an overlay request for this zone ends in onNoFill, and the
		// impression is not sent again.
		request(host, bundle("zoneId", "sample", "showAt", "inapp", "adType", "overlay"));
		await(() -> noFill.get() == 1);
		assertEquals(1, requests("GET /imp.php").size());
	}

	@Test
	public void theDownloadAddressIsReadWholeFromTheAdPage() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CylerenAdController c = new CylerenAdController(host, bundle("zoneId", "sample", "adType", "getAd"), callback);
		// Set by hand so that handleAdBytes runs its getAd path without a server.
		c.isgetAdRequest = true;
		c.isMediaCacheDisabled = "0";
		c.gpTracking = "yes";
		// The address sits in a quoted download call inside an attribute, so it must be read up to
		// its closing quote.
		byte[] page = "<a onclick=\"cyleren.download('http://a.adserver.example/app.apk')\">Get it</a>".getBytes();
		c.handleAdBytes(page);
		assertEquals("http://a.adserver.example/app.apk", c.downloadUrl);

		// An ad that is not kept marks its download address as tracked.
		c.isgetAdRequest = false;
		c.handleAdBytes(page);
		assertTrue(host.getSharedPreferences("cyleren_gp_preference", 0).getBoolean("http://a.adserver.example/app.apk", false));
	}

	@Test
	public void redirectsEndAtALoopAMissingLocationOrAnUnreachableTarget() throws Exception {
		HttpServer redirects = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		redirects.createContext("/", exchange -> {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			String path = exchange.getRequestURI().getPath();
			// /a and /b point at each other, and /none answers 302 with no Location. Any other
			// path points to port 1 on the ad host, which the test expects not to answer.
			if (!path.equals("/none"))
				exchange.getResponseHeaders().set("Location", path.equals("/a") ? base + "/b"
						: path.equals("/b") ? base + "/a" : "http://a.adserver.example:1/");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		redirects.start();
		ExecutorService runner = Executors.newCachedThreadPool();
		try {
			String base = "http://a.adserver.example:" + redirects.getAddress().getPort();
			for (String[] expected : new String[][] { { "/a", base + "/a" }, { "/none", base + "/none" },
					{ "/away", "http://a.adserver.example:1/" } })
				assertEquals(expected[1], runner.submit(() -> CylerenAdController.resolveRedirects(base + expected[0])).get(10, TimeUnit.SECONDS));
		} finally {
			runner.shutdownNow();
			redirects.stop(0);
		}
	}

	@Test
	public void noAdCallsOnNoFillAndAFailedRequestOnLoadFailure() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Zone nothing has no ad, which must give one onNoFill.
		request(host, bundle("zoneId", "nothing", "showAt", "inapp", "adType", "getAd"));
		await(() -> noFill.get() == 1);

		// With the server stopped the request fails. The finally block starts a new server so the
		// later tests still have one.
		server.stop();
		try {
			request(host, bundle("zoneId", "sample", "showAt", "inapp", "adType", "getAd"));
			await(() -> loadFailure.get() == 1);
		} finally {
			server = new AdServer(80, new File("stubs/adserver/zones"));
		}
		// The failure must not be counted as no fill as well.
		assertEquals(1, noFill.get());
	}

	@Test
	public void resumeRefreshAsksAgainEachRefreshUntilStopRefresh() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = bundle("zoneId", "sample", "showAt", "inapp", "refreshInterval", "1");
		bundle.putBoolean("renderAd", true);
		CylerenAdController c = new CylerenAdController(host, bundle, callback);
		// refreshRate is set directly, and the looper is idled in one-second steps so that each
		// refresh comes due.
		c.refreshRate = 1;
		// Counted first so that only the timer threads this controller adds are compared.
		long timers = timerThreads();
		c.resumeRefresh();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		await(() -> adRequests() == 1 && c.adComponentView != null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		await(() -> adRequests() == 2);
		// One timeout watchdog serves the controller, however often it asks.
		await(() -> timerThreads() == timers + 1);

		c.stopRefresh();
		// Three more refresh periods pass, each with time for a background request, and the count
		// must stay at 2.
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(200);
		}
		assertEquals(2, adRequests());
	}

	private static long timerThreads() {
		// Threads made by java.util.Timer are named Timer- plus a number by default, and this
		// counts those alive.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void cacheNextAdKeepsTheNextAdForTheNextFullScreenAd() throws Exception {
		Intent intent = new Intent(app, CylerenAdManager.class).putExtras(bundle("zoneId", "sample", "showAt", "start"));
		// The first full-screen ad, started with cacheNextAd, makes two ad requests: its own and
		// one for the next ad. The next ad's page is kept in CylerenManager as a String.
		CylerenAdManager first = Robolectric.buildActivity(CylerenAdManager.class, new Intent(intent).putExtra("cacheNextAd", true)).setup().get();
		await(() -> first.controller.adComponentView != null && CylerenManager.getInstance(app).getCacheAdType() instanceof String);
		assertEquals(2, adRequests());

		// The second activity shows that kept page without a new request and empties the cache.
		CylerenAdManager next = Robolectric.buildActivity(CylerenAdManager.class, intent).setup().get();
		await(() -> next.controller.adComponentView != null);
		assertTrue(((String) next.controller.cachedAd).contains("Sample ad"));
		assertEquals(2, adRequests());
		assertNull(CylerenManager.getInstance(app).getCacheAdType());
	}
}
