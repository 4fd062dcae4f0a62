/*
 * Stand-in for the MoPub SDK's interstitial, which is not served here: no ad network answers, so
 * the interstitial is never ready and show() shows nothing.
 */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void load() {
	}

	public boolean isReady() {
		return false;
	}

	public boolean show() {
		return false;
	}

	public void destroy() {
	}
}
