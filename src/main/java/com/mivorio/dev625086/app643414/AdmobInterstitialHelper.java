/*
 * Requests and shows AdMob interstitial ads, and pauses the app's audio while one is on screen.
 * loadAd builds an AdRequest with test devices and, when personalization is off, a
 * non-personalized flag, then creates a fresh InterstitialAd whose listener logs analytics events.
 * show pauses audio through AudioService before displaying a loaded ad. The close callback then
 * resumes audio using the context and flags that show stored in inherited fields.
 */
package com.mivorio.dev625086.app643414;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdmobInterstitialHelper extends InterstitialHelperBase {
    /**
     * Null until the first load and reset to null after a close or a failed load, so isLoaded and
     * show treat null as nothing to display.
     */
    InterstitialAd interstitialAd;
    String adUnitId;

    public AdmobInterstitialHelper(String adUnitId)  {
        this.adUnitId = adUnitId;
    }

    /**
     * Registers each id on the builder and returns that same builder. A null builder or an empty
     * list comes back unchanged, but a null list would throw on isEmpty.
     */
    private static AdRequest.Builder addTestDevices(AdRequest.Builder builder, List<String> deviceIds) {
        if (builder != null && !deviceIds.isEmpty()) {
            for (int i = 0; i < deviceIds.size(); ++i) {
                builder.addTestDevice(deviceIds.get(i));
            }
        }
        return builder;
    }

    @Override public String getNetworkName() { return "admob"; }

    @Override
    protected boolean loadAd(Activity activity) {
        // A null activity or a disabled network skips the request, yet the method still returns
        // true on every path.
        if (activity != null && isEnabled()) {
            // Only a load already in flight blocks a new request; an ad that has loaded but not
            // been shown is replaced by a new one.
            if (interstitialAd == null || !interstitialAd.isLoading()) {
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

                builder = addTestDevices(builder, Arrays.asList( "C3A07D917FB812C0D983BB0E8D5D9AF5","54ECB63777CA3A9837821C6F65597541","39AC1E0681DF6192A1296E1C7D59C841","EE6ADD045A3DB3B101625D6445959A80","62D023E4E59CB4BA182D1FE9D285D0E5","227AC149C3E11155016989EEA03C7765","40D0E80D3564CD8BAB1502DD480FCC84","E478379C828DDE4B9ED70FA2DF3EA108","C51A0605F37ACDBBE2B50644DF698F1B" ));
                if (!"E07546645EE77F45A48C842D5BDFA562".isEmpty()) {
                    List<String> deviceIdArray = new ArrayList<>();

                    // The literal is split on commas with any surrounding whitespace, so one
                    // string can carry several ids.
                    deviceIdArray = "E07546645EE77F45A48C842D5BDFA562".isEmpty() ? deviceIdArray : Arrays.asList( "E07546645EE77F45A48C842D5BDFA562".split("\\s*,\\s*"));
                    builder = addTestDevices(builder, deviceIdArray);
                }
                // The npa extra set to 1 asks AdMob for non-personalized ads.
                if (AdHelper.isPersonalizationDisabled()) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                AdRequest request = builder.build();

                // The ad is built on the application context rather than on the activity passed
                // in.
                interstitialAd = new InterstitialAd(activity.getApplicationContext());
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAd.setAdListener(new AdListener() {
                    // Clearing the field first makes the next loadAd build a new ad. Audio is
                    // restored only when show found a running AudioService. A pending item is then
                    // sent with PLAY_IF_PAUSED and cleared; otherwise only pausedByAd is reset.
                    public void onAdClosed() {
                        interstitialAd = null;
                        Context context = currentContext;
                        if (context != null && audioServiceRunning) {
                            resumeAudio();
                            if (pendingAudioItem != null) {
                                Intent playIntent=new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY_IF_PAUSED", null,
                                                             context, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUDIO_ITEM", pendingAudioItem);
                                context.startService(playIntent);
                                pendingAudioItem = null;
                            } else {
                                pausedByAd = false;
                            }
                        }
                        // Cleared on every close, whether or not audio was restored, so the
                        // activity stored by show is not kept.
                        currentContext = null;
                        onAdDismissed();
                    }

                    public void onAdFailedToLoad(int error) {
                        // The Failed event is skipped when adUnitId equals this exact literal; any
                        // other unit id logs it.
                        if (!"${mivorio.ads.interstitial.mivorio.admob.pool.id}".equals(adUnitId)) {
                            AnalyticsHelper.logEvent("AdMob Interstitial","Failed", null);
                        }
                        // Dropping the failed ad lets a later loadAd start a new request.
                        interstitialAd = null;
                        onAdLoadFailed();
                    }

                    public void onAdLoaded() {
                        if (!"${mivorio.ads.interstitial.mivorio.admob.pool.id}".equals(adUnitId)) {
                            AnalyticsHelper.logEvent("AdMob Interstitial","Received", null);
                        }
                    }

                    public void onAdOpened() {
                        if (!"${mivorio.ads.interstitial.mivorio.admob.pool.id}".equals(adUnitId)) {
                            AnalyticsHelper.logEvent("AdMob Interstitial","Shown", null);
                        }
                    }
                });
                interstitialAd.loadAd(request);
            }
        }
        return true;
    }

    @Override
    protected boolean isEnabled() {
        // A network missing from the enabledNetworks map counts as enabled; only an explicit false
        // turns it off.
        Boolean enabled = AdConfigProvider.getInstance().enabledNetworks.get("admob");
        return (enabled == null) ? true : enabled;
    }

    @Override
    protected boolean show(Activity activity) {
        if (!isEnabled()) {
            return false;
        }

        // audioState, currentContext and the service flag are set before showing, so onAdClosed
        // can read them later.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            audioState = android.support.v4.content.LocalBroadcastManager.getInstance(activity);
            currentContext = activity;
            prepareAudio();
            pausedByAd = true;
            // startService returns null when no matching service can be found, which marks audio
            // as not running.
            ComponentName startedService=activity.startService(
                    new Intent("com.mivorio.dev625086.app643414.audio.action.PAUSE_IF_PLAYING", null, activity, AudioService.class));
            audioServiceRunning = (startedService != null);
            // Without the service, the audio setup is undone at once, but the ad is still shown.
            if (!audioServiceRunning) {
                Log.e("InterstitialHelperBase", "No audio service, so no point listening for PAUSED broadcast!");
                currentContext = null;
                pausedByAd = false;
                resumeAudio();
            }
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    protected int getAdType() {
        return DisplayType.INTERSTITIAL;
    }

    @Override
    protected boolean isLoaded() {
        return (interstitialAd != null && interstitialAd.isLoaded());
    }

    @Override
    protected void release() {
        // Only the reference is dropped; the next loadAd creates a new ad.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }
}
