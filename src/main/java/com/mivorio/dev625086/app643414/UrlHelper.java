package com.mivorio.dev625086.app643414;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens links in this app's screens or in other apps.
 */
public final class UrlHelper {
    private UrlHelper() {
    }

    /**
     * Opens mivorio://&lt;activity class&gt;/&lt;page&gt;: the named screen of this app, with the page
     * path as its NAVIGATION_PAGE extra. False when no such screen exists.
     */
    static boolean openAppUri(Activity activity, Uri uri) {
        String packageName = activity.getPackageName();
        Intent intent = new Intent().setClassName(activity, packageName + "." + uri.getHost());
        if (uri.getPath() != null && !uri.getPath().equals("")) {
            intent.putExtra(packageName + ".NAVIGATION_PAGE", uri.getPath());
        }
        try {
            activity.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * The intent for an sms: or smsto: link; smsto: opens a new message to the number.
     */
    static Intent createIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens url in the app that views it, usually a browser.
     *
     * @throws android.content.ActivityNotFoundException when no app takes it
     */
    static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
