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
}
