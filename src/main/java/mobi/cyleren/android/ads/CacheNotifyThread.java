package mobi.cyleren.android.ads;

/**
 * What PresentNotifyThread does, for the kept ad's impression addresses.
 */
final class CacheNotifyThread extends PresentNotifyThread
{
	CacheNotifyThread(CylerenAdController controller)
	{
		super(controller, controller.cacheNotifyUrls);
	}
}
