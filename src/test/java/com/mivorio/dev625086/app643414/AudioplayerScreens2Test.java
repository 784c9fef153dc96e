package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Harbour radio and Valley radio screens, opened from the launcher, on the host's services
 * (AudioHost).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens2Test {
    private final String entry;
    private final String track;
    private final String album;
    private AudioHost host;
    private ActivityController<Activity> controller;

    /**
     * Launcher title, first track, and the album its track info shows: Valley radio shows no file
     * tags.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {"Harbour radio", "Harbour bell", "Harbour Tones"},
                {"Valley radio", "Valley chime", null}});
    }

    public AudioplayerScreens2Test(String entry, String track, String album) {
        this.entry = entry;
        this.track = track;
        this.album = album;
    }

    @Before
    public void setUp() throws Exception {
        AudioService.playlist = null;
        host = new AudioHost();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        host.destroy();
    }

    @SuppressWarnings("unchecked")
    private Activity openFromLauncher() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < launcher.recycler.getChildCount(); i++) {
            if (entry.contentEquals(((TextView) launcher.recycler.getChildAt(i)).getText())) {
                launcher.recycler.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        host.settle();
        return controller.get();
    }

    private static View row(Activity screen, int index) {
        return ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedTrackPlaysAndItsTitleShows() throws Exception {
        Activity screen = openFromLauncher();
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getChildCount());
        assertEquals(track, text(row(screen, 0), R.id.row_title));

        row(screen, 0).performClick();
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AudioService service = host.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals(track, service.getCurrentItem().title);
        assertEquals(track, text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void trackInfoOfAPackagedTrackShowsItsTextAndTheScreensTags() throws Exception {
        Activity screen = openFromLauncher();
        row(screen, 0).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Track info".contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.clickOnItem(i);
            }
        }
        host.settle();

        View info = ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        assertEquals(track, text(info, R.id.title_text));
        assertEquals(album == null ? View.GONE : View.VISIBLE, info.findViewById(R.id.album_heading).getVisibility());
        if (album != null) {
            assertEquals(album, text(info, R.id.album_text));
        }
        assertTrue(text(info, R.id.description_text).startsWith("A short"));
    }
}
