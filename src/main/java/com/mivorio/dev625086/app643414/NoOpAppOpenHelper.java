/*
 * Fills a banner helper slot with methods that report disabled, not ready and not loaded, without
 * requesting anything.
 */
package com.mivorio.dev625086.app643414;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAppOpenHelper extends BannerHelperBase {
    @Override
    protected int getAdType() {
        // Returns a raw zero type code, not a DisplayType constant.
        return 0;
    }

    @Override
    public boolean load(Activity activity, ViewGroup wrapper, int containerLayoutId) {
        return false;
    }

    @Override
    protected boolean isReady(Activity activity, View wrapper) {
        return false;
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }
}
