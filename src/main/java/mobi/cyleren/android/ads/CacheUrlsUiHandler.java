package mobi.cyleren.android.ads;

/**
 * Run on the UI thread once the kept page has given its addresses: keeps the ad for a later
 * controller, with its impression header, orientation and download address.
 */
final class CacheUrlsUiHandler implements Runnable
{
	private final CylerenAdController	controller;

	CacheUrlsUiHandler(CylerenAdController.CylerenAdControllerInterface jsInterface)
	{
		this.controller = jsInterface.controller;
	}

	@Override
	public void run()
	{
		controller.storeCacheAdView();
		controller.storeCacheAdType(controller.adCacheView);
		controller.storeCacheImpressionHeader();
		controller.storeCacheADOrientation();
		controller.storeCacheDownloadNetworkUrl();
	}
}
