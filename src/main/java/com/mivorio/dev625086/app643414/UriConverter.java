package com.mivorio.dev625086.app643414;

import android.net.Uri;

/**
 * Turns links into the form handed to other apps.
 */
public final class UriConverter {
    private UriConverter() {
    }

    /**
     * The link as the app for its scheme receives it. The transform code names the target
     * (5432 dialer, SMS and store; 5418 mail and maps; 5383 video); none of them needs a change
     * to the link in this build, so the link is passed on as it is.
     */
    static Uri convert(Uri uri, int transform) {
        return uri;
    }

    /**
     * The link with its scheme in the lower case other apps match on.
     */
    static Uri toExternalUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
