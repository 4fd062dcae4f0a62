/*
 * Holds, in one process-wide instance, what ad controllers keep for later: the kept ad's type,
 * view, content, impression addresses and orientation, plus a few addresses. The zone id and the
 * cache player are static and independent of the instance. Most fields are plain store, get and
 * remove methods. The ad type and the impression addresses go through synchronized methods, and
 * takeAdCacheUrls hands the addresses out only once.
 */
package mobi.cyleren.android.ads;

import android.content.Context;
import android.util.Log;

import mobi.cyleren.org.ormma.controller.util.OrmmaPlayer;
import mobi.cyleren.org.ormma.view.OrmmaView;

/**
 * One per process: keeps in memory what the ad controllers store for later, above all the kept ad,
 * which goes to one controller only.
 */
public class CylerenManager
{
	private static CylerenManager	instance;
	private static OrmmaPlayer		cachePlayer;
	private static String			zoneId;

	public String					orientation;
	/**
	 * Read and changed only through synchronized methods, so every thread sees the latest value.
	 */
	private Object					cacheAdType;
	private String[]				adCacheUrls;
	private String					cachedAdContent;
	private String					downloadNetworkUrl;
	private String					postActionUrl;
	private String					cacheADOrientation;
	private String					impressionHeader;
	private OrmmaView				cacheAdView;

	/**
	 * The context is not used. Synchronizing on the class means that two threads calling at the
	 * same time get the same instance.
	 */
	public static synchronized CylerenManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new CylerenManager();
		}
		return instance;
	}

	public static void setZoneId(String zone)
	{
		zoneId = zone;
	}

	public void reportException(Exception ex, String place)
	{
		// The error is only logged with the place it came from; the caller goes on.
		Log.e("cyleren", "exception in " + place, ex);
	}

	public synchronized Object getCacheAdType()
	{
		return cacheAdType;
	}

	public synchronized void storeCacheAdType(Object adType)
	{
		cacheAdType = adType;
	}

	/**
	 * The kept ad now belongs to the controller that took it: no other one gets it.
	 */
	public void markCacheAdTypeUsed()
	{
		removeCacheAdType();
	}

	public synchronized void removeCacheAdType()
	{
		cacheAdType = null;
	}

	public synchronized void storeAdCacheUrls(String[] urls)
	{
		adCacheUrls = urls;
	}

	/**
	 * The kept ad's impression addresses, given once: the next call has none.
	 */
	public synchronized String[] takeAdCacheUrls()
	{
		// Taking the addresses and clearing them under the lock means a second caller, even a
		// concurrent one, gets null, so each address is sent once.
		String[] urls = adCacheUrls;
		adCacheUrls = null;
		return urls;
	}

	public void storeCachedAdContent(String content)
	{
		cachedAdContent = content;
	}

	public String getCachedAdContent()
	{
		return cachedAdContent;
	}

	public void storeCacheDownloadNetworkUrl(String url)
	{
		downloadNetworkUrl = url;
	}

	/**
	 * Returns the stored string, typed as Object.
	 */
	public Object getCacheDownloadNetworkUrl()
	{
		return downloadNetworkUrl;
	}

	public void removeCacheDownloadNetworkUrl()
	{
		downloadNetworkUrl = null;
	}

	public void storePostActionUrl(String url)
	{
		postActionUrl = url;
	}

	public String getPostActionUrl()
	{
		return postActionUrl;
	}

	public void removePostActionUrl()
	{
		postActionUrl = null;
	}

	public void storeCacheADOrientation(String adOrientation)
	{
		cacheADOrientation = adOrientation;
	}

	public Object getCacheADOrientation()
	{
		return cacheADOrientation;
	}

	public void removeCacheADOrientation()
	{
		cacheADOrientation = null;
	}

	public void storeCacheImpressionHeader(String header)
	{
		impressionHeader = header;
	}

	public void storeCacheAdView(OrmmaView view)
	{
		cacheAdView = view;
	}

	public static void storeCachePlayer(OrmmaPlayer player)
	{
		cachePlayer = player;
	}

	public static OrmmaPlayer getCachePlayer()
	{
		return cachePlayer;
	}

	public static void removeCachePlayer()
	{
		cachePlayer = null;
	}
}
