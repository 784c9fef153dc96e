package com.mivorio.dev625086.app643414;

import java.util.Locale;

/**
 * Shows a playback position or duration as minutes and seconds.
 */
public final class TimeFormatter {

    /**
     * millis is in milliseconds, as MediaPlayer gives it. The result is "m:ss"; 0 and negative
     * values, which stand for an unknown time, give "0:00".
     */
    static String format(int millis) {
        int seconds = millis > 0 ? millis / 1000 : 0;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
