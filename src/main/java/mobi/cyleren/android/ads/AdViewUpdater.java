/*
 * Builds and changes the ad screen inside the host activity according to the controller's
 * displayState, so it must run on the UI thread, where the controller posts it. The first run adds
 * a full-screen RelativeLayout as the controller's adPanel, and later runs reuse that panel. State
 * 0 shows a spinner and starts the fetch on a worker thread once. Later states remove the spinner
 * and add the ad, the skip button or the view-mandatory message, or clear the panel. The skip
 * button and the last ad shown are kept between runs, so repeated posts do not add them twice.
 */
package mobi.cyleren.android.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import mobi.cyleren.org.ormma.view.OrmmaView;

/**
 * Shows the controller's displayState in its ad panel, on the UI thread: 0 waiting, 1 and 3 done
 * waiting, 2 timed out, 4 the ad, 5 the skip button, 6 cleared, 7 the view-mandatory message. The
 * controller may post it several times before it runs; each run shows the state as it is then.
 */
final class AdViewUpdater implements Runnable
{
	/** The name under which the ad page reaches the controller's JavaScript interface. */
	static final String			JS_INTERFACE	= "cylerenInterface";

	private final CylerenAdController	controller;
	/**
	 * Created once and then reused; it is added to the panel again whenever it has no parent.
	 */
	private Button					skipButton;
	/**
	 * The ad shown last, compared by identity so that a repeated state 4 does nothing.
	 */
	private Object					shownAd;

	AdViewUpdater(CylerenAdController controller)
	{
		this.controller = controller;
	}

	/**
	 * A new ad view, not shown, that gives its page the controller's JavaScript interface.
	 */
	static OrmmaView newAdView(CylerenAdController controller)
	{
		OrmmaView view = new OrmmaView(controller.context);
		// JavaScript must be on for the page to call the interface registered under JS_INTERFACE.
		view.getSettings().setJavaScriptEnabled(true);
		view.addJavascriptInterface(controller.jsInterface, JS_INTERFACE);
		return view;
	}

	@Override
	public void run()
	{
		final CylerenAdController c = controller;
		Activity activity = (Activity) c.context;
		if (c.adPanel == null)
		{
			c.adPanel = new RelativeLayout(activity);
			// The panel fills the content area and lies over the host's own views.
			activity.addContentView(c.adPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		switch (c.displayState)
		{
			case 0:
				c.adPanel.removeAllViews();
				c.progressBar = new ProgressBar(activity);
				c.adPanel.addView(c.progressBar, centered());
				if (c.startThread)
				{
					// The flag is cleared before the thread starts, so a later run in state 0 only
					// shows the spinner again and does not fetch again. fetchAd runs off the UI
					// thread.
					c.startThread = false;
					new Thread(new Runnable()
					{
						public void run()
						{
							c.fetchAd();
						}
					}).start();
				}
				break;
			case 1:
			case 3:
				c.adPanel.removeView(c.progressBar);
				break;
			case 2:
				c.adPanel.removeView(c.progressBar);
				showSkipButton(activity);
				break;
			case 4:
				c.adPanel.removeView(c.progressBar);
				showAd(activity);
				break;
			case 5:
				showSkipButton(activity);
				break;
			case 6:
				c.clearAdPanel();
				break;
			case 7:
				showMandatoryMessage(activity);
				break;
		}
	}

	private static RelativeLayout.LayoutParams centered()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}

	private void showAd(Activity activity)
	{
		final CylerenAdController c = controller;
		// A kept OrmmaView is preferred over the fetched response body.
		Object ad = c.cachedAd instanceof OrmmaView ? c.cachedAd : c.responseBody;
		if (ad == shownAd)
		{
			return;
		}
		shownAd = ad;
		// For a get-ad request whose ad is the raw body, the body is loaded into an unshown cache
		// view instead of the panel. shownAd is already set, so a repeated run does not load it
		// again.
		if (c.isgetAdRequest && !(ad instanceof OrmmaView))
		{
			CachedAdUiHandler.loadCacheView(c, c.responseBody);
			return;
		}
		ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (ad instanceof OrmmaView)
		{
			OrmmaView view = (OrmmaView) ad;
			// A view can have only one parent, and addView throws if the kept view is still
			// attached elsewhere, so it is detached first.
			if (view.getParent() != null)
			{
				((ViewGroup) view.getParent()).removeView(view);
			}
			c.adComponentView = view;
			c.adPanel.addView(view, fill);
			// Only "portrait" and "landscape" change the activity's orientation; any other value
			// leaves it as it is.
			String orientation = c.getCacheADOrientation();
			if ("portrait".equals(orientation))
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if ("landscape".equals(orientation))
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			c.notifyOnceCache();
			c.removeCacheAdType();
			c.removeCacheADOrientation();
			// The kept page finished loading long ago, so the skip button comes now.
			c.showSkipPageCache();
		}
		else
		{
			// The page goes to endAd.html or startAd.html depending on the static showAt, so that
			// it can load scripts by name from the same cache folder.
			File page = c.writeCacheFile(c.responseBody, "end".equals(CylerenAdController.showAt) ? "endAd.html" : "startAd.html");
			// If the page could not be written, nothing is added to the panel.
			if (page == null)
			{
				return;
			}
			c.adComponentView = newAdView(c);
			// For a fresh page, the skip step waits until the page has finished loading.
			c.adComponentView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageFinished(WebView view, String url)
				{
					c.showSkipPage_onpageFinished();
				}
			});
			c.adPanel.addView(c.adComponentView, fill);
			c.adComponentView.loadUrl(Uri.fromFile(page).toString());
		}
		if (c.adManager != null)
		{
			// CylerenAdManager.onBackPressed measures its minimum viewing time from this moment.
			c.adManager.adShownTime = System.currentTimeMillis();
		}
		// Refreshing resumes only when it was requested and a refreshInterval is configured.
		if (c.shouldRefresh && c.cylerenConfigBundle.containsKey("refreshInterval"))
		{
			c.resumeRefresh();
		}
	}

	private void showSkipButton(Activity activity)
	{
		final CylerenAdController c = controller;
		if (skipButton == null)
		{
			skipButton = new Button(activity);
			skipButton.setText(c.cylerenConfigBundle.getString("skipLabel"));
			skipButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Inside the ad activity, the skip leaves through loadMainApp. Otherwise it
					// sets state 6 and posts the updater again to clear the panel.
					if (c.adManager != null)
					{
						c.loadMainApp(0, false);
					}
					else
					{
						c.displayState = 6;
						c.mainHandler.post(c.updateRunnable);
					}
				}
			});
		}
		// The check keeps states 2 and 5 from adding the button twice, and it re-adds the button
		// after removeAllViews in state 0 or 7.
		if (skipButton.getParent() == null)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			c.adPanel.addView(skipButton, params);
		}
	}

	private void showMandatoryMessage(Activity activity)
	{
		final CylerenAdController c = controller;
		// The message replaces everything in the panel, the ad included.
		c.adPanel.removeAllViews();
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(activity);
		message.setText(c.mandatoryMessage);
		box.addView(message);
		Button retry = new Button(activity);
		retry.setText(c.retryLabel);
		retry.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				c.invokeApplication();
			}
		});
		box.addView(retry);
		Button exit = new Button(activity);
		exit.setText(c.exitLabel);
		exit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// This static flag is set before loadMainApp runs.
				CylerenAdController.closeCylerenActivity = true;
				c.loadMainApp(0, false);
			}
		});
		box.addView(exit);
		c.adPanel.addView(box, centered());
	}
}
