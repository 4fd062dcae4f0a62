package mobi.cyleren.android.ads;

/**
 * Sends the kept ad's impression addresses, which SaveUrlsOnce stored in CylerenManager, the way
 * PresentNotifyThread sends its own; CylerenManager gives them once.
 */
final class CacheNotifyThread extends Thread
{
	private final CylerenAdController	controller;

	CacheNotifyThread(CylerenAdController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		String[] urls = CylerenManager.getInstance(controller.context).takeAdCacheUrls();
		if (urls != null)
		{
			for (String url : urls)
			{
				controller.openAdStream(url, 2);
			}
		}
	}
}
