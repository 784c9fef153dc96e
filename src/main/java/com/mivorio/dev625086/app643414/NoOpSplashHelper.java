/*
 * Sits in the splash slot as an interstitial-based helper that is always disabled. Its load, show
 * and loaded checks return false without doing any work.
 */
package com.mivorio.dev625086.app643414;

import android.app.Activity;

public final class NoOpSplashHelper extends InterstitialHelperBase {
        @Override
        protected boolean loadAd(Activity activity) {
            return false;
        }

        @Override
        protected boolean isEnabled() {
            return false;
        }

        @Override
        protected boolean show(Activity activity) {
            return false;
        }

        @Override
        protected int getAdType() {
            // Reports DisplayType.NONE, so no splash type is declared.
            return DisplayType.NONE;
        }

        @Override
        protected boolean isLoaded() {
            return false;
        }

        @Override
        protected void release() {

        }
}
