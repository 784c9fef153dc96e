package com.mivorio.dev625086.app643414;

import android.content.Context;

/**
 * The app's own identity: the string resource of its name.
 */
public final class AppIdentity {
    private AppIdentity() {
    }

    /**
     * The resource id of the app's name (its label).
     */
    static int getAppId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /**
     * The app's name, for the share text when there is no track to name. appId is the resource
     * of the name as getAppId gives it, or -1 (or 0) when it has not been looked up yet.
     */
    static String getAppName(Context context, int appId) {
        return context.getString(appId > 0 ? appId : getAppId(context));
    }
}
