package com.mivorio.dev625086.app643414;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Hands links to other apps: the store the build targets, with a web fallback.
 */
public final class IntentHelper {
    static final String GOOGLE_PLAY = "google";
    static final String AMAZON = "amazon";

    /**
     * The store this build targets: GOOGLE_PLAY (the default), AMAZON, or the name of another
     * store whose links start with alternateStoreUrl.
     */
    static String targetStore = GOOGLE_PLAY;
    static String alternateStoreUrl = "";

    private IntentHelper() {
    }

    static boolean isAmazonStore() {
        return AMAZON.equals(targetStore);
    }

    static boolean isAlternateStore() {
        return !GOOGLE_PLAY.equals(targetStore) && !AMAZON.equals(targetStore);
    }

    /**
     * The alternate store's link for sublink, or null when the build names no store URL.
     */
    static String getAlternateStoreUrl(Context context, String sublink) {
        return alternateStoreUrl.equals("") ? null : alternateStoreUrl + sublink;
    }

    /**
     * The id parameter of a store sublink such as "details?id=&lt;package&gt;"; empty when it has none.
     */
    static String extractPackageName(String sublink) {
        String id = Uri.parse("market://" + sublink).getQueryParameter("id");
        return id != null ? id : "";
    }

    /**
     * Opens url in the app that takes it, else fallbackUrl (usually the store's web page).
     */
    static void openUrlWithFallback(Context context, String url, String fallbackUrl) {
        for (String link : new String[] {url, fallbackUrl}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
        }
        Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
    }
}
