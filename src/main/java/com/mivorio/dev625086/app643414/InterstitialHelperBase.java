package com.mivorio.dev625086.app643414;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * One interstitial-type ad slot (interstitial, rewarded, splash). While a slot shows its ad, the
 * audio pauses: show sends PAUSE_IF_PLAYING and, through prepareAudio, listens for the service's
 * Paused broadcast; when the ad closes, resumeAudio sends PLAY_IF_PAUSED, but only if that pause
 * was heard, so audio that was not playing before the ad stays as it was.
 */
public abstract class InterstitialHelperBase {
    Context currentContext;
    boolean audioServiceRunning;
    boolean pausedByAd;
    AudioItem pendingAudioItem;
    LocalBroadcastManager audioState;

    private BroadcastReceiver pauseReceiver;
    private boolean pauseHeard;

    protected abstract boolean loadAd(Activity activity);

    protected abstract boolean isEnabled();

    /**
     * Shows a loaded ad; false when there is none to show.
     */
    protected abstract boolean show(Activity activity);

    protected abstract int getAdType();

    protected abstract boolean isLoaded();

    protected abstract void release();

    /**
     * The ad network the slot uses; "" for none.
     */
    public String getNetworkName() {
        return "";
    }

    /**
     * Starts listening on audioState for the pause the ad asks for.
     */
    void prepareAudio() {
        pauseHeard = false;
        if (pauseReceiver == null) {
            pauseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (pausedByAd && AudioService.PlaybackState.Paused.name().equals(
                            intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE"))) {
                        pauseHeard = true;
                    }
                }
            };
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioState.registerReceiver(pauseReceiver, filter);
        }
    }

    /**
     * Stops listening and plays on what the ad paused.
     */
    void resumeAudio() {
        if (pauseReceiver != null) {
            audioState.unregisterReceiver(pauseReceiver);
            pauseReceiver = null;
        }
        if (pauseHeard && currentContext != null) {
            currentContext.startService(new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY_IF_PAUSED", null,
                    currentContext, AudioService.class));
        }
        pauseHeard = false;
    }

    /**
     * Called when a shown ad has closed.
     */
    void onAdDismissed() {
    }

    /**
     * Called when an ad failed to load.
     */
    void onAdLoadFailed() {
    }
}
