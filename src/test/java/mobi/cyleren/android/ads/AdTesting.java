/*
 * Shared base for the ad tests: one AdServer on port 80 for the whole class, a connected Wi-Fi
 * network and an empty request log for each test, and helpers that wait, count requests, build
 * extras and find buttons. await runs the main looper, so tests call it before reading anything
 * the activity posts.
 */
package mobi.cyleren.android.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Runs the stand-in ad server on port 80, where the hosts file that surefire names sends the ad
 * library, and gives the app a connected network, as a device has.
 */
public abstract class AdTesting {
	/**
	 * Static so that tests can stop and replace it; the AfterClass method stops whichever server
	 * is current at the end.
	 */
	static AdServer server;
	Application app;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new AdServer(80, new File("stubs/adserver/zones"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		CylerenManager.getInstance(app).removeCacheAdType();
		// Cleared for each test, so the counts in a test only see that test's own requests.
		server.requests.clear();
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of running due main-looper tasks and sleeping 30 ms, about 9 seconds
		// in all; after that, the final assert fails the test if the condition still does not
		// hold.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		assertTrue(condition.getAsBoolean());
	}

	static ArrayList<String> requests(String start) {
		ArrayList<String> found = new ArrayList<String>();
		// toArray copies the list under the synchronized list's lock, so server threads can keep
		// adding requests while this loops.
		for (String request : server.requests.toArray(new String[0]))
			if (request.startsWith(start))
				found.add(request);
		return found;
	}

	static int adRequests() {
		return requests("POST /delivery/adapi.php").size();
	}

	static Bundle bundle(String... pairs) {
		Bundle bundle = new Bundle();
		// Pairs are key then value; an odd count throws on the last key.
		for (int i = 0; i < pairs.length; i += 2)
			bundle.putString(pairs[i], pairs[i + 1]);
		return bundle;
	}

	/** The button with this text under view, or null. */
	static Button button(View view, String text) {
		// Searches depth-first in child order, and the first button whose text equals this one
		// wins.
		if (view instanceof Button && text.contentEquals(((Button) view).getText()))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
