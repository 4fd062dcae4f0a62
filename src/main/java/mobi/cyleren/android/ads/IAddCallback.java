package mobi.cyleren.android.ads;

/**
 * What a host app hands to CylerenAdController to hear how its in-app ad request ended.
 */
public interface IAddCallback
{
	/** The request to the ad server failed. */
	void onLoadFailure();

	/** The ad server had no ad, or no ad was kept to show. */
	void onNoFill();
}
