/*
 * Stand-in for AdRequest of Google Mobile Ads (com.google.android.gms:play-services-ads), which no
 * reachable registry serves. It has only the members the app calls; a request goes nowhere, so the
 * builder keeps nothing.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
