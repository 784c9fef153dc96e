package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The chime (88dcfaa1e1) and bell (8b4ea70f8f) player screens, opened from the launcher, on the
 * host's services (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens4Test {
    private AudioHost host;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        AudioService.playlist = null;
        Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.setCurrentPlaylist(null);
        host = new AudioHost();
    }

    @After
    public void tearDown() {
        close();
        host.destroy();
    }

    private void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private Activity openFromLauncher(String title) throws Exception {
        close();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < launcher.recycler.getChildCount(); i++) {
            if (title.contentEquals(((TextView) launcher.recycler.getChildAt(i)).getText())) {
                launcher.recycler.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent).setup();
        host.settle();
        return controller.get();
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Long-presses a row, picks the context menu entry with that title and returns the dialog
     * the lookup leaves on top.
     */
    private Dialog trackInfo(Activity screen, int index) throws Exception {
        list(screen).getChildAt(index).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Track info".contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.clickOnItem(i);
            }
        }
        host.settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachScreenPlaysTheTappedTrackWithTheToolbarThemeColours() throws Exception {
        String[][] screens = {{"Chime player", "Chime G"}, {"Bell player", "Bell A"}};
        for (String[] screen : screens) {
            Activity player = openFromLauncher(screen[0]);
            assertEquals(3, list(player).getChildCount());
            assertEquals(screen[1], text(list(player).getChildAt(1), R.id.row_title));

            list(player).getChildAt(1).performClick();
            host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AudioService service = host.service(AudioService.class);
            assertTrue(service.isPlaying());
            assertEquals(screen[1], service.getCurrentItem().title);
            assertEquals(screen[1], text(player.getWindow().getDecorView(), R.id.track_title));
            assertEquals("0:01", text(player.getWindow().getDecorView(), R.id.time_current));
            assertEquals(View.VISIBLE, player.findViewById(R.id.pause).getVisibility());
            // The controls take the toolbar theme's text colour (white on the dark overlay).
            assertEquals(new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN),
                    ((ImageView) player.findViewById(R.id.pause)).getColorFilter());

            player.findViewById(R.id.pause).performClick();
            host.settle();
            assertTrue(service.isPaused());
            assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());
        }
    }

    /**
     * The chime screen's track info shows the file's title tag as the title, and no other tag.
     */
    @Test
    public void chimeTrackInfoTitleIsTheTitleTag() throws Exception {
        Activity screen = openFromLauncher("Chime player");
        Dialog info = trackInfo(screen, 1);
        assertTrue(info.isShowing());
        assertEquals("Chime in G", text(info.getWindow().getDecorView(), R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_heading).getVisibility());
        assertEquals("A short 784 Hz chime shipped with the app.", text(info.getWindow().getDecorView(), R.id.description_text));
    }

    /**
     * The bell screen's track info shows the list's own text; a file that cannot be read only
     * closes the wait dialog.
     */
    @Test
    public void bellTrackInfoShowsTheListTextAndAnUnreadableFileOnlyClosesTheWait() throws Exception {
        String url = "https://upload.wikimedia.org/wikipedia/commons/c/c8/Example.ogg";
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<String, String>()),
                new IllegalArgumentException("unreadable"));
        Activity screen = openFromLauncher("Bell player");
        Dialog info = trackInfo(screen, 0);
        assertEquals("Bell D", text(info.getWindow().getDecorView(), R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_heading).getVisibility());

        // Robolectric's removeDialog forgets the dialog without closing it.
        assertTrue(trackInfo(screen, 2) instanceof ProgressDialog);
        assertEquals(null, shadowOf(screen).getDialogById(3));
    }
}
