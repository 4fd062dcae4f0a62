package mobi.cyleren.android.ads;

/**
 * Asks for a new ad each refresh, while the controller is refreshing.
 */
final class RefreshRunnable implements Runnable
{
	private final CylerenAdController	controller;

	RefreshRunnable(CylerenAdController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		if (controller.shouldRefresh)
		{
			controller.requestAddView();
		}
	}
}
