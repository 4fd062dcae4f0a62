package mobi.cyleren.android.ads;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one of the ad renderer's scripts out of the app's assets into the cache folder, where
 * the ad page is written, once, so that the page can load it by its name. The CylerenAdManager's
 * cache folder and the host's are the app's one cache folder, so the controller is not needed.
 */
final class AssetDownloadThread extends Thread
{
	private final Context	context;
	private final String	name;

	AssetDownloadThread(CylerenAdController controller, Context context, String name)
	{
		this.context = context;
		this.name = name;
	}

	@Override
	public void run()
	{
		File file = new File(context.getCacheDir(), name);
		if (file.exists())
		{
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = context.getAssets().open(name);
			out = new FileOutputStream(file);
			byte[] data = new byte[1024];
			int nRead;
			while ((nRead = in.read(data)) != -1)
			{
				out.write(data, 0, nRead);
			}
		}
		catch (IOException ex)
		{
			CylerenManager.getInstance(context).reportException(ex, "fetchAsset");
			file.delete();
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
