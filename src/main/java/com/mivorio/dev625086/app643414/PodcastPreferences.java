package com.mivorio.dev625086.app643414;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player settings kept in the app's default shared preferences.
 */
public final class PodcastPreferences {

    /**
     * The PlayerType name stored under "player_type", or STREAM when none is stored.
     */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("player_type", PlayerType.STREAM.name()));
    }
}
