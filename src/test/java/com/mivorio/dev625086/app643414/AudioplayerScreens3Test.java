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
 * The audio player screens Sunrise tones, Sunset tones and Night hums, each opened from the
 * launcher, on the host's services (AudioHost).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens3Test {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                // screen, launcher title, its second track, whether track info shows the file tags
                {Audioplayer_1588498648_3b3026ea62.class, "Sunrise tones", "Sunrise E", true},
                {Audioplayer_1588498648_4eb49da85a.class, "Sunset tones", "Sunset A", false},
                {Audioplayer_1588498648_6b78cb65b5.class, "Night hums", "High hum", false},
        });
    }

    private final Class<? extends Activity> type;
    private final String title;
    private final String track;
    private final boolean showsTags;
    private AudioHost host;
    private ActivityController<? extends Activity> controller;

    public AudioplayerScreens3Test(Class<? extends Activity> type, String title, String track, boolean showsTags) {
        this.type = type;
        this.title = title;
        this.track = track;
        this.showsTags = showsTags;
    }

    @Before
    public void setUp() throws Exception {
        AudioService.playlist = null;
        Audioplayer_1588498648_3b3026ea62_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1588498648_4eb49da85a_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1588498648_6b78cb65b5_PlaylistManager.setLoadedPlaylist(null);
        host = new AudioHost();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        host.destroy();
    }

    private Activity openFromLauncher() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < launcher.recycler.getChildCount(); i++) {
            if (title.contentEquals(((TextView) launcher.recycler.getChildAt(i)).getText())) {
                launcher.recycler.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent).setup();
        host.settle();
        return controller.get();
    }

    private static View row(Activity screen, int index) {
        return ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(index);
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedTrackPlaysAndItsTitleShows() throws Exception {
        Activity screen = openFromLauncher();
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getChildCount());

        row(screen, 1).performClick();
        host.settle();
        idle(1);
        AudioService service = host.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals(track, service.getCurrentItem().title);
        assertEquals(track, text(screen.getWindow().getDecorView(), R.id.track_title));
    }

    /**
     * The current time stays on show while a track plays, and blinks once a second while paused.
     */
    @Test
    public void timeBlinksOnlyWhilePaused() throws Exception {
        Activity screen = openFromLauncher();
        View time = screen.findViewById(R.id.time_current);
        row(screen, 0).performClick();
        host.settle();
        idle(1);
        assertEquals(View.VISIBLE, time.getVisibility());

        screen.findViewById(R.id.pause).performClick();
        host.settle();
        idle(1);
        assertEquals(View.INVISIBLE, time.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void trackInfoShowsTheTrackText() throws Exception {
        Activity screen = openFromLauncher();
        row(screen, 1).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Track info".contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.clickOnItem(i);
            }
        }
        host.settle();

        View info = ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        assertEquals(track, text(info, R.id.title_text));
        assertTrue(text(info, R.id.description_text).endsWith("shipped with the app."));
        assertEquals(showsTags ? View.VISIBLE : View.GONE, info.findViewById(R.id.artist_text).getVisibility());
    }
}
