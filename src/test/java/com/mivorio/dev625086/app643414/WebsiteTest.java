/*
 * Robolectric builds the Website activity fresh for each test. The tests call its WebViewClient
 * callbacks directly to stand for page loads, load errors, renderer death and link taps, then read
 * the shadow WebView, started intents, dialogs, toasts and the log. The analytics class here
 * writes to the log, which is how the screen report is observed.
 */
package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    /**
     * The page loaded at start-up, and the page a retry reloads.
     */
    private static final String HOME = "file:///android_asset/Website_1588498651_1a39e76b1a/index.html";
    private Website_1588498651_1a39e76b1a activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Website_1588498651_1a39e76b1a.class).setup().get();
        // Runs work posted to the main looper during setup before webView and its client are read.
        shadowOf(Looper.getMainLooper()).idle();
        webView = activity.webView;
        // Takes the client the activity installed, so the callbacks exercise the activity's own
        // handling.
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsItsPageAndRefreshesFromTheMenu() {
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Website", activity.getSupportActionBar().getTitle().toString());

        String page2 = "file:///android_asset/Website_1588498651_1a39e76b1a/page2.html";
        client.onPageStarted(webView, page2, null);
        client.onPageFinished(webView, page2);
        // Loading a blank page straight into the WebView, bypassing the client, shows that refresh
        // reloads the page reported through the client's callbacks, here page2, rather than the
        // WebView's last URL.
        webView.loadUrl("about:blank");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertEquals(page2, shadowOf(webView).getLastLoadedUrl());
    }

    /** Once the page's renderer has died, Back goes on to the activity. */
    @Test
    public void backAfterTheRendererDiedIsNotLost() {
        // Returning true marks the renderer's death as handled; the activity drops its WebView
        // reference, yet Back still returns true from onKeyDown.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertNull(activity.webView);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void loadErrorOffersRetry() {
        client.onPageStarted(webView, HOME, null);
        // The failing URL equals the started page, so the WebView is blanked and a retry dialog is
        // shown.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the reload that the positive button triggers reach the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());

        // Errors of other resources than the page show nothing.
        ShadowDialog.reset();
        // ShadowDialog.reset cleared the earlier dialog, so a null result here means no new one
        // was shown.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://example.com/a.png");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void screenReachesAnalytics() {
        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The analytics class logs "screen <name> (<class>)" at INFO, so a line starting
            // "screen Website" shows the activity reported its screen.
            seen |= item.type == Log.INFO && item.msg.startsWith("screen Website");
        }
        assertTrue(seen);
    }

    @Test
    public void linksStayOrLeaveByScheme() {
        // Pages and web links stay in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:// 555 0100"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:hello@example.com"));
        assertEquals(Uri.parse("mailto:hello@example.com"), shadowOf(activity).getNextStartedActivity().getData());

        // An app link opens the named screen with its page...
        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://Website_1588498651_1a39e76b1a/page2.html"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Website_1588498651_1a39e76b1a.class.getName(), app.getComponent().getClassName());
        assertEquals("/page2.html", app.getStringExtra("com.mivorio.dev625086.app643414.NAVIGATION_PAGE"));
        // ...and one to no screen is consumed with a toast.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://Nowhere/x"));
        assertEquals("Failed to open mivorio://Nowhere/x", ShadowToast.getTextOfLatestToast());
    }
}
