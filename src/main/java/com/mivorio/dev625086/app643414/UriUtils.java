package com.mivorio.dev625086.app643414;

import android.net.Uri;

/**
 * Tests and display forms of the links the web screens handle.
 */
public final class UriUtils {
    /**
     * Longest URL shown in a toast before it is cut.
     */
    private static final int MAX_DISPLAY_LENGTH = 40;

    private UriUtils() {
    }

    /**
     * A link to one of this app's own screens: mivorio://&lt;activity class&gt;/&lt;page&gt;.
     */
    static boolean isAppUri(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /**
     * True for links the WebView shows itself (web and file pages).
     */
    static boolean isInternalUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }

    static String getDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /**
     * The tel: link as a dialer takes it: the number alone, without "//" or white space.
     */
    static Uri toDialUri(Uri uri) {
        String number = uri.getSchemeSpecificPart().replaceAll("\\s", "");
        if (number.startsWith("//")) {
            number = number.substring(2);
        }
        return Uri.fromParts("tel", number, null);
    }

    /**
     * The URL without its scheme and "www.", cut to MAX_DISPLAY_LENGTH characters.
     */
    static String formatForDisplay(String url) {
        String text = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "").replaceFirst("^www\\.", "");
        if (text.endsWith("/")) {
            text = text.substring(0, text.length() - 1);
        }
        return text.length() > MAX_DISPLAY_LENGTH ? text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026" : text;
    }
}
