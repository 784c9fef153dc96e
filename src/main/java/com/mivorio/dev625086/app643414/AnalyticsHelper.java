/*
 * Both methods read the shared static analytics field and return without effect while it is null.
 * Calls made before it is assigned are lost.
 */
package com.mivorio.dev625086.app643414;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Forwards screen names and events to FirebaseAnalytics, once it has been set.
 */
public final class AnalyticsHelper {
    static FirebaseAnalytics analytics;

    static void setScreen(Activity activity, String name) {
        if (analytics != null) {
            analytics.setCurrentScreen(activity, name, null /* class override */);
        }
    }

    static void logEvent(String eventName, String eventType, String payload) {
        if(analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("label", payload);
            bundle.putString("action", eventType);
            // value is always the text "null", because String.valueOf on a null Object returns it.
            // label holds the payload and action holds the event type.
            bundle.putString("value", String.valueOf((Object) null));

            analytics.logEvent(eventName, bundle);
        }
    }
}
