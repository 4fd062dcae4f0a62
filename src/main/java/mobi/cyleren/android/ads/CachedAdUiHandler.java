package mobi.cyleren.android.ads;

import android.net.Uri;

/**
 * Run on the UI thread when the ad's content was kept without caching its media: loads that
 * content into a new ad view, kept as adCacheView and not shown.
 */
final class CachedAdUiHandler implements Runnable
{
	private final CylerenAdController	controller;

	CachedAdUiHandler(CylerenAdController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		loadCacheView(controller, CylerenManager.getInstance(controller.context).getCachedAdContent());
	}

	/**
	 * Loads the page into a new, unshown adCacheView; the page finds the ad scripts by name in the
	 * cache folder.
	 */
	static void loadCacheView(CylerenAdController controller, String content)
	{
		controller.adCacheView = AdViewUpdater.newAdView(controller);
		controller.adCacheView.loadDataWithBaseURL(Uri.fromFile(controller.context.getCacheDir()) + "/", content, "text/html", "UTF-8", null);
	}
}
