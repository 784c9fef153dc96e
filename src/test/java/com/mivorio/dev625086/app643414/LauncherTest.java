/*
 * Tests the launcher list and its two kinds of hand-off: a tap that starts a screen in this app,
 * whose Up button brings the launcher back, and the store entry, which opens a market link, a web
 * link or nothing, depending on which registered apps take those links. The tap helper clicks a
 * row by its text and returns whatever activity the click started.
 */
package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class LauncherTest {
    /**
     * The web page used when no app takes market: but a browser takes http.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.mivorio.dev625086.app643414";

    /**
     * Matches on each row's own text, so every row must be a TextView; returns null when the click
     * started nothing and throws when no laid-out row has the title.
     */
    private static Intent tap(LauncherActivity launcher, String title) {
        RecyclerView list = launcher.recycler;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i)).getText())) {
                list.getChildAt(i).performClick();
                // Idles the main looper so work posted by the click runs before the started
                // activity is read.
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(launcher).getNextStartedActivity();
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void launcherOpensWebsiteAndUpReturns() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = tap(launcher, "Website");
        assertEquals(Website_1588498651_1a39e76b1a.class.getName(), opened.getComponent().getClassName());

        Website_1588498651_1a39e76b1a website = Robolectric.buildActivity(Website_1588498651_1a39e76b1a.class, opened).setup().get();
        // Presses Up through the home menu item.
        assertTrue(website.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(website).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP brings back the launcher already on the stack instead of adding another on
        // top.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(website.isFinishing());
    }

    @Test
    public void storeEntryOpensMarketLinkElseWebPage() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No app takes either link: nothing opens.
        assertEquals(null, tap(launcher, "Rate this app"));

        // With only a browser, the http store page opens.
        addApp("browser", "http");
        assertEquals(Uri.parse(STORE_PAGE), tap(launcher, "Rate this app").getData());

        // The browser stays registered, so the market link is chosen over the web page once a
        // store takes it.
        addApp("store", "market");
        assertEquals(Uri.parse("market://details?id=com.mivorio.dev625086.app643414"), tap(launcher, "Rate this app").getData());
    }

    /**
     * Registers an app whose activity takes VIEW intents with the given scheme; apps added earlier
     * in the same test stay registered.
     */
    private static void addApp(String name, String scheme) throws Exception {
        ComponentName app = new ComponentName("org.example." + name, "org.example." + name + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }
}
