package mobi.cyleren.android.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * The full-screen ad: a host app starts it with its ad settings as extras (at least zoneId, and
 * showAt "start" or "end"); it asks the ad server for the ad and shows it until skipped.
 */
public class CylerenAdManager extends Activity
{
	public static int			width;
	public static int			height;

	public Bundle				cylerenConfigBundle;
	public int					minimumSessionTimeInSeconds	= 0;
	public String				mustSeeAdMsg				= "Please watch the ad a little longer";
	public boolean				adAvailable					= false;
	public boolean				runExitInstance				= false;
	/** When the ad was shown, 0 before. */
	long						adShownTime					= 0;
	CylerenAdController			controller;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cylerenConfigBundle = getIntent().getExtras();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		runExitInstance = "end".equals(cylerenConfigBundle.getString("showAt"));
		if (!cylerenConfigBundle.containsKey("skipLabel"))
		{
			cylerenConfigBundle.putString("skipLabel", "Skip Ad");
		}
		controller = new CylerenAdController(this, this);
		controller.requestAddView();
	}

	@Override
	public void onBackPressed()
	{
		if (adShownTime != 0 && System.currentTimeMillis() - adShownTime < minimumSessionTimeInSeconds * 1000L)
		{
			Toast.makeText(this, mustSeeAdMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		controller.loadMainApp(0, false);
	}
}
