/*
 * Parameterized Robolectric tests that run once per launcher entry in screens(), each run on a new
 * AudioHost destroyed afterwards. The first test opens the entry from the launcher, checks its
 * three list rows, taps the first and then reads the result from AudioService and from the
 * screen's title view. The second test opens the first row's track info dialog and reads its
 * fields through the View-based text helper.
 */
package com.mivorio.dev625086.app643414;

import static com.mivorio.dev625086.app643414.AudioHost.list;
import static com.mivorio.dev625086.app643414.AudioHost.row;
import static com.mivorio.dev625086.app643414.AudioHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    /**
     * Launcher title, first track, and the album its track info shows from the file's tags.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row becomes one test instance, and the name pattern makes its launcher title the
        // test's name; the columns go to the constructor in the order entry, track, album.
        return Arrays.asList(new Object[][] {
                {"Harbour radio", "Harbour bell", "Harbour Tones"},
                {"Valley radio", "Valley chime", "Valley Tones"}});
    }

    /**
     * The runner calls this once per row, so each test method sees only that row's values.
     */
    public AudioplayerScreens2Test(String entry, String track, String album) {
        this.entry = entry;
        this.track = track;
        this.album = album;
    }

    @Before
    public void setUp() throws Exception {
        // A new host for every test keeps one run's services and screens out of the next; tearDown
        // destroys it.
        host = new AudioHost();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void tappedTrackPlaysAndItsTitleShows() throws Exception {
        Activity screen = host.openFromLauncher(entry);
        assertEquals(3, list(screen).getChildCount());
        // Row 0 must carry the track that play(screen, 0) starts, so the list, the service and the
        // title view all name one track.
        assertEquals(track, text(row(screen, 0), R.id.row_title));

        host.play(screen, 0);
        AudioService service = host.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals(track, service.getCurrentItem().title);
        assertEquals(track, text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void trackInfoOfAPackagedTrackShowsItsTextAndTheScreensTags() throws Exception {
        Activity screen = host.openFromLauncher(entry);
        // The dialog's decor view is searched like any other view, so the same text helper reads
        // the dialog's fields.
        View info = host.trackInfo(screen, 0).getWindow().getDecorView();
        assertEquals(track, text(info, R.id.title_text));
        // A row with an album expects the album heading VISIBLE and then compares its text, e.g.
        // "Harbour Tones"; a null album would expect GONE and skip the comparison.
        assertEquals(album == null ? View.GONE : View.VISIBLE, info.findViewById(R.id.album_heading).getVisibility());
        if (album != null) {
            assertEquals(album, text(info, R.id.album_text));
        }
        // Only the description's opening words are fixed, so any text starting "A short" passes.
        assertTrue(text(info, R.id.description_text).startsWith("A short"));
    }
}
