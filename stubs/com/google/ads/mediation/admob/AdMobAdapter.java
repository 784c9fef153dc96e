/*
 * Stand-in for AdMobAdapter of Google Mobile Ads (com.google.android.gms:play-services-ads), which
 * no reachable registry serves. The app only names the class, to key the AdMob network extras of an
 * ad request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
