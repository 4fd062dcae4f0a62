package mobi.cyleren.android.ads;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Looks the ad server's host name up; run on its own thread so that a slow look-up can be waited
 * for with a limit.
 */
final class InternetProbe implements Runnable
{
	private final String	host;
	private volatile String	result;

	InternetProbe(String host)
	{
		this.host = host;
	}

	@Override
	public void run()
	{
		try
		{
			result = InetAddress.getByName(host).getHostAddress();
		}
		catch (UnknownHostException e)
		{
			result = null;
		}
	}

	/** The host's address, or null when the look-up failed or has not ended. */
	String getResult()
	{
		return result;
	}
}
