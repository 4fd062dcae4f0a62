/*
 * Stand-in for the ORMMA ad renderer's view, which is not served here: a plain WebView that shows
 * the ad page, with no ORMMA features and no video player of its own.
 */
package mobi.cyleren.org.ormma.view;

import android.content.Context;
import android.webkit.WebView;

import mobi.cyleren.org.ormma.controller.util.OrmmaPlayer;

public class OrmmaView extends WebView {
	public OrmmaPlayer videoPlayer;

	public OrmmaView(Context context) {
		super(context);
	}
}
