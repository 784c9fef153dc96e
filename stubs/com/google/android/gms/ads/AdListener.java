/*
 * Stand-in for AdListener of Google Mobile Ads (com.google.android.gms:play-services-ads), which no
 * reachable registry serves: the ad events the app listens to, each doing nothing unless
 * overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
