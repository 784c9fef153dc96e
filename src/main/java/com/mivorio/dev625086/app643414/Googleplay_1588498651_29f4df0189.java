/*
 * Opens a store page named by a string resource, choosing Amazon, an alternate store or Google
 * Play by what IntentHelper reports, and logs each opened link through AnalyticsHelper. Each
 * branch builds an app URL plus a web fallback for openUrlWithFallback.
 */
package com.mivorio.dev625086.app643414;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1588498651_29f4df0189 {
	public void runIntent(final Context context) {
		final Context appContext = context.getApplicationContext();
		final String sublink = appContext.getResources().getString(R.string.Googleplay_1588498651_29f4df0189_sublink);
		if (IntentHelper.isAmazonStore()) {
			final String packageName = IntentHelper.extractPackageName(sublink);
			// An empty package name yields no link, only a short toast.
			if (packageName.length() > 0) {

				final String androidUrl = "amzn://apps/" + packageName;
				final String fallbackUrl = "http://www.amazon.com/gp/mas/dl/" + packageName;
				IntentHelper.openUrlWithFallback(context, androidUrl, fallbackUrl);
				AnalyticsHelper.logEvent("Market", androidUrl, null);

			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}

		} else if (IntentHelper.isAlternateStore()) {
			final String url = IntentHelper.getAlternateStoreUrl(context, sublink);
			// With no alternate URL nothing opens and nothing is logged.
			if (url != null && !url.equals("")) {
				IntentHelper.openUrlWithFallback(context, url, url);
				AnalyticsHelper.logEvent("Market", url, null);
			}

		} else {
			final String androidUrl = "market://" + sublink;
			// Sublinks starting details? or developer? fall back under the store apps path over
			// http, dev? under the same path over https, and any other sublink directly under the
			// store path.
			final String fallbackUrl =
					(sublink.startsWith("details?") || sublink.startsWith("developer?") ? "http://play.google.com/store/apps/" :
							(sublink.startsWith("dev?") ? "https://play.google.com/store/apps/" : "http://play.google.com/store/")) + sublink;
			IntentHelper.openUrlWithFallback(context, androidUrl, fallbackUrl);
			AnalyticsHelper.logEvent("Market", androidUrl, null);
		}
	}
}
