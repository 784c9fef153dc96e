/*
 * Parameterized Robolectric tests that run once per row of screens(), each row giving the screen
 * class the launcher should open, its launcher title, its second track and whether track info
 * shows the file's tags. setUp clears the playlist held by each of the three PlaylistManager
 * classes before building a new AudioHost, and tearDown destroys the host. openFromLauncher checks
 * the launched activity's class, and the tests then play the second row, toggle pause to watch the
 * time blink under a driven main looper, and open track info.
 */
package com.mivorio.dev625086.app643414;

import static com.mivorio.dev625086.app643414.AudioHost.list;
import static com.mivorio.dev625086.app643414.AudioHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The audio player screens Sunrise tones, Sunset tones and Night hums, each opened from the
 * launcher, on the host's services (AudioHost).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens3Test {

    /**
     * The name pattern uses column 1, so each run is named by its launcher title.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> screens() {
        // All three rows expect the tags, so trackInfoShowsTheTrackText expects artist_text
        // VISIBLE for each screen.
        return Arrays.asList(new Object[][] {
                // screen, launcher title, its second track, whether track info shows the file tags
                {Audioplayer_1588498648_3b3026ea62.class, "Sunrise tones", "Sunrise E", true},
                {Audioplayer_1588498648_4eb49da85a.class, "Sunset tones", "Sunset A", true},
                {Audioplayer_1588498648_6b78cb65b5.class, "Night hums", "High hum", true},
        });
    }

    private final Class<? extends Activity> type;
    private final String title;
    private final String track;
    private final boolean showsTags;
    private AudioHost host;

    public AudioplayerScreens3Test(Class<? extends Activity> type, String title, String track, boolean showsTags) {
        this.type = type;
        this.title = title;
        this.track = track;
        this.showsTags = showsTags;
    }

    @Before
    public void setUp() throws Exception {
        // The playlist of every screen under test is set to null before the host starts, so no
        // test begins with a playlist set by an earlier one; the third manager is cleared through
        // setLoadedPlaylist instead.
        Audioplayer_1588498648_3b3026ea62_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1588498648_4eb49da85a_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1588498648_6b78cb65b5_PlaylistManager.setLoadedPlaylist(null);
        host = new AudioHost();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    /**
     * Fails the test when a launcher title opens a screen of a class other than the row's type.
     */
    private Activity openFromLauncher() throws Exception {
        Activity screen = host.openFromLauncher(title);
        assertEquals(type, screen.getClass());
        return screen;
    }

    /**
     * Advances the paused main looper's clock by the given seconds and runs every task that falls
     * due in that span.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void tappedTrackPlaysAndItsTitleShows() throws Exception {
        Activity screen = openFromLauncher();
        assertEquals(3, list(screen).getChildCount());

        // Index 1 is the second row, the track named in the row's track column.
        host.play(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals(track, service.getCurrentItem().title);
        assertEquals(track, text(screen, R.id.track_title));
    }

    /**
     * The current time stays on show while a track plays, and blinks once a second while paused.
     */
    @Test
    public void timeBlinksOnlyWhilePaused() throws Exception {
        Activity screen = openFromLauncher();
        View time = screen.findViewById(R.id.time_current);
        host.play(screen, 0);
        // Right after play the time view is visible, before any looper time passes.
        assertEquals(View.VISIBLE, time.getVisibility());

        // Pausing, settling, then one second hides the time and the next second shows it again:
        // INVISIBLE at 1 s, VISIBLE at 2 s.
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
        View info = host.trackInfo(screen, 1).getWindow().getDecorView();
        assertEquals(track, text(info, R.id.title_text));
        // Only the description's ending is fixed, so any text ending "shipped with the app."
        // passes.
        assertTrue(text(info, R.id.description_text).endsWith("shipped with the app."));
        // With showsTags true the artist field is VISIBLE; false would expect GONE.
        assertEquals(showsTags ? View.VISIBLE : View.GONE, info.findViewById(R.id.artist_text).getVisibility());
    }
}
