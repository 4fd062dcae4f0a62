/*
 * Fetches the user's id from the ad server on its own thread and keeps it in the controller's
 * static advId. It then lets the controller go on: request parameters are appended and the waiting
 * screen is shown.
 */
package mobi.cyleren.android.ads;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the ad server for the user's id, keeps it in advId, then shows the waiting screen that
 * starts the ad request.
 */
final class UserIdFetchThread extends Thread
{
	private final CylerenAdController	controller;

	UserIdFetchThread(CylerenAdController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL("http://in.sb.adserver.example/getUserId.php?&vr=" + URLEncoder.encode("A-AN-2.2.2", "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			String userId = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
			// Only the first line of the answer is read, and a missing or blank line leaves advId
			// as it was.
			if (userId != null && userId.trim().length() > 0)
			{
				CylerenAdController.advId = userId.trim();
			}
		}
		catch (IOException ex)
		{
			CylerenManager.getInstance(controller.context).reportException(ex, "advId");
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		// Reached after a failed fetch too, so an error here never stops the ad request.
		controller.appendRequestParams();
		controller.showWaitingScreen();
		controller.waitingScreenShown = true;
	}
}
