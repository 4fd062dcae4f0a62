package mobi.cyleren.android.ads;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Asks the ad server for the zone's next ad and keeps its page, so that the next controller shows
 * it without a request.
 */
final class NextAdCacheThread extends Thread
{
	private final CylerenAdController	controller;

	NextAdCacheThread(CylerenAdController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		CylerenAdController c = controller;
		String cacheKey = c.zoneId + "#next";
		String position = c.cylerenConfigBundle.getString("showAt");
		if (!c.fetchAndCache(c.requestUrl + "&showat=" + URLEncoder.encode(position) + "&zoneid=" + URLEncoder.encode(c.zoneId), cacheKey))
		{
			return;
		}
		byte[] adBytes = CylerenAdController.responseCache.remove(cacheKey);
		try
		{
			String page;
			if (c.gzipEncoded)
			{
				c.gzipEncoded = false;
				page = CylerenAdController.gunzipToString(adBytes);
			}
			else
			{
				page = new String(adBytes);
			}
			if (page.trim().length() != 0 && !page.startsWith("{"))
			{
				c.storeCacheAdType(page);
			}
		}
		catch (IOException ex)
		{
			CylerenManager.getInstance(c.context).reportException(ex, "cacheNextAd");
		}
	}
}
