/*
 * Checks the four Htmlarchive screens, each a WebView that shows bundled HTML from an asset folder
 * named after its class. Each test builds a screen with Robolectric, then calls the WebView's
 * client and download listener directly, because the shadow WebView neither renders nor follows
 * links itself. Links inside the archive stay in the WebView, while tel:, mailto: and sms links
 * and downloads leave as intents to other apps. Load errors and navigation extras that point
 * outside the archive fall back to a known page.
 */
package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HtmlarchiveTest {
    /**
     * Intent extra that names the page to open, as a path inside the archive's folder.
     */
    private static final String PAGE_EXTRA = "com.mivorio.dev625086.app643414.NAVIGATION_PAGE";

    /**
     * Every archive screen lays out its WebView under this same id.
     */
    private static WebView web(Activity screen) {
        return screen.findViewById(R.id.webView1);
    }

    private static String home(Class<?> type) {
        return "file:///android_asset/" + type.getSimpleName() + "/index.html";
    }

    /**
     * Takes the next started activity off the queue, so each call sees the intent after the last
     * one read.
     */
    private static Intent sent(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachArchiveKeepsItsPagesAndHandsItsContactLinkToAnApp() throws Exception {
        for (Class<? extends Activity> type : new Class[] {Htmlarchive_1588498625_192d210471.class, Htmlarchive_1588498625_4f0c13da5f.class,
                Htmlarchive_1588498625_fe9bcf6ec7.class, Htmlarchive_1588498626_10a9192259.class}) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity screen = controller.get();
            WebView web = web(screen);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // The screen opens on its start page.
            assertEquals(home(type), shadowOf(web).getLastLoadedUrl());

            // The archive's own link stays in the WebView, which loads it.
            String page2 = home(type).replace("index", "page2");
            // false tells the WebView to load the link itself.
            assertFalse(client.shouldOverrideUrlLoading(web, page2));
            // The shadow WebView neither loads nor records pages on its own, so history and
            // onPageStarted are fed by hand to make page2 the page shown.
            shadowOf(web).pushEntryToHistory(page2);
            client.onPageStarted(web, page2, null);

            // The page's tel: or mailto: link goes to another app.
            String html = new String(Files.readAllBytes(Paths.get("src/main/assets", type.getSimpleName(), "index.html")), "UTF-8");
            Matcher contact = Pattern.compile("href=\"((tel|mailto):[^\"]+)\"").matcher(html);
            assertTrue(contact.find());
            assertTrue(client.shouldOverrideUrlLoading(web, contact.group(1)));
            // Only the scheme-specific part is compared, so the check does not depend on how the
            // intent's scheme is written.
            assertEquals(Uri.parse(contact.group(1)).getSchemeSpecificPart(), sent(screen).getData().getSchemeSpecificPart());

            // Refresh reloads the page shown, and a rotation keeps it.
            web.loadUrl("about:blank");
            assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
            // Refresh loads page2, the last page started, not the blank page the view holds.
            assertEquals(page2, shadowOf(web).getLastLoadedUrl());
            // The new WebView after recreation shows page2.
            assertEquals(page2, web(controller.recreate().get()).getUrl());
        }
    }

    @Test
    public void smsLinksOpenAMessageAndABlankPageReplaysTheLastLink() {
        Activity screen = Robolectric.buildActivity(Htmlarchive_1588498626_10a9192259.class).setup().get();
        WebView web = web(screen);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // smsto: leads to a SENDTO intent, sms: to a VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "smsto:5550100"));
        assertEquals(Intent.ACTION_SENDTO, sent(screen).getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:5550100"));
        assertEquals(Intent.ACTION_VIEW, sent(screen).getAction());

        // about:blank sends the last app link out again, and reloads the last page.
        assertTrue(client.shouldOverrideUrlLoading(web, "about:blank"));
        // It sends the sms: link, the last one handed out, again.
        assertEquals(Uri.parse("sms:5550100"), sent(screen).getData());
        String page2 = home(screen.getClass()).replace("index", "page2");
        // Once page2 has started loading in the WebView, about:blank reloads it.
        assertFalse(client.shouldOverrideUrlLoading(web, page2));
        assertTrue(client.shouldOverrideUrlLoading(web, "about:blank"));
        assertEquals(page2, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void downloadNoAppViewsGoesToTheBrowser() {
        // A browser that takes http VIEW intents; checkActivities makes Robolectric fail a start
        // for any intent that no registered activity takes.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Activity screen = Robolectric.buildActivity(Htmlarchive_1588498625_fe9bcf6ec7.class).setup().get();
        // A mime type no app handles, so the screen has to fall back to the bare link.
        shadowOf(web(screen)).getDownloadListener().onDownloadStart("http://127.0.0.1/a.bin", "", "", "application/x-none", 1);
        Intent opened = sent(screen);
        assertEquals(Uri.parse("http://127.0.0.1/a.bin"), opened.getData());
        // The fallback intent has the uri but no mime type, which lets the browser's http filter
        // match it.
        assertEquals(null, opened.getType());
    }

    @Test
    public void navigationPageOutsideTheArchiveOpensTheStartPage() {
        Class<?> type = Htmlarchive_1588498625_192d210471.class;
        // A path inside the archive opens that page.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(PAGE_EXTRA, "/page2.html");
        Activity screen = Robolectric.buildActivity(Htmlarchive_1588498625_192d210471.class, open).setup().get();
        assertEquals(home(type).replace("index", "page2"), shadowOf(web(screen)).getLastLoadedUrl());

        // A path that climbs out of the folder with .. is refused, and the start page opens
        // instead.
        open.putExtra(PAGE_EXTRA, "/../Website_1588498651_1a39e76b1a/index.html");
        screen = Robolectric.buildActivity(Htmlarchive_1588498625_192d210471.class, open).setup().get();
        assertEquals(home(type), shadowOf(web(screen)).getLastLoadedUrl());
    }

    @Test
    public void pageErrorOffersRetry() {
        Activity screen = Robolectric.buildActivity(Htmlarchive_1588498625_192d210471.class).setup().get();
        WebView web = web(screen);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String home = home(screen.getClass());
        // Makes the start page the current one before the error arrives.
        client.onPageStarted(web, home, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", home);
        // The failed page is replaced by a blank page.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the reload from Retry happens.
        shadowOf(Looper.getMainLooper()).idle();
        // Retry loads the page that failed.
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
    }
}
