package mobi.cyleren.android.ads;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Sends each impression address that has not been sent (value "false") the way notify sends its
 * address, and marks it sent ("true").
 */
class PresentNotifyThread extends Thread
{
	private final CylerenAdController		controller;
	private final Hashtable<String, String>	urls;

	PresentNotifyThread(CylerenAdController.CylerenAdControllerInterface jsInterface)
	{
		this(jsInterface.controller, jsInterface.controller.notifyUrls);
	}

	PresentNotifyThread(CylerenAdController controller, Hashtable<String, String> urls)
	{
		this.controller = controller;
		this.urls = urls;
	}

	@Override
	public void run()
	{
		for (String url : new ArrayList<String>(urls.keySet()))
		{
			// Marked before it is sent, so that a second thread does not send it too.
			if (urls.replace(url, "false", "true"))
			{
				controller.openAdStream(url, 2);
			}
		}
	}
}
