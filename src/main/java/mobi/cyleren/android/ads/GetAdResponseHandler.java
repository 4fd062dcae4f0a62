package mobi.cyleren.android.ads;

/**
 * Run on the UI thread when the ad server's answer held no ad.
 */
final class GetAdResponseHandler implements Runnable
{
	private final CylerenAdController	controller;

	GetAdResponseHandler(CylerenAdController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		if (controller.callback != null)
		{
			controller.callback.onNoFill();
		}
		if (controller.shouldRefresh)
		{
			controller.resumeRefresh();
		}
	}
}
