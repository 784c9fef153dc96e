package com.mivorio.dev625086.app643414;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One banner-type ad slot (banner, native, video, app-open). AdHelper offers the screen's ad
 * container to each enabled slot in turn.
 */
public abstract class BannerHelperBase {
    protected abstract int getAdType();

    /**
     * Loads an ad into wrapper; true when one was loaded.
     */
    public abstract boolean load(Activity activity, ViewGroup wrapper, int containerLayoutId);

    protected abstract boolean isReady(Activity activity, View wrapper);

    protected abstract boolean isEnabled();
}
