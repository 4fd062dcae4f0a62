/*
 * Stand-in for the AppBrain ad SDK, which is not served here: no ad network answers, so an
 * interstitial that is asked for is logged and none is shown.
 */
package com.appbrain;

import android.app.Activity;
import android.util.Log;

public class AppBrain {
	private static final AdService ADS = new AdService();

	public static AdService getAds() {
		return ADS;
	}

	public static class AdService {
		/** Shows no ad; false, as none was shown. */
		public boolean showInterstitial(Activity activity) {
			Log.i("AppBrain", "interstitial asked for by " + activity.getClass().getSimpleName() + "; no ad network, none shown");
			return false;
		}
	}
}
