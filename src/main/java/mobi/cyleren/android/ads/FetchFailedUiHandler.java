package mobi.cyleren.android.ads;

/**
 * Run on the UI thread when the ad request failed.
 */
final class FetchFailedUiHandler implements Runnable
{
	private final CylerenAdController	controller;

	FetchFailedUiHandler(CylerenAdController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		if (controller.callback != null)
		{
			controller.callback.onLoadFailure();
		}
		if (controller.shouldRefresh)
		{
			controller.resumeRefresh();
		}
	}
}
