package com.mivorio.dev625086.app643414;

import static com.mivorio.dev625086.app643414.AudioHost.list;
import static com.mivorio.dev625086.app643414.AudioHost.row;
import static com.mivorio.dev625086.app643414.AudioHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The chime (88dcfaa1e1) and bell (8b4ea70f8f) player screens, opened from the launcher, on the
 * host's services (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens4Test {
    private AudioHost host;

    @Before
    public void setUp() throws Exception {
        Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.setCurrentPlaylist(null);
        host = new AudioHost();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void eachScreenPlaysTheTappedTrackWithTheToolbarThemeColours() throws Exception {
        String[][] screens = {{"Chime player", "Chime G"}, {"Bell player", "Bell A"}};
        for (String[] screen : screens) {
            host.close();
            Activity player = host.openFromLauncher(screen[0]);
            assertEquals(3, list(player).getChildCount());
            assertEquals(screen[1], text(row(player, 1), R.id.row_title));

            host.play(player, 1);
            AudioService service = host.service(AudioService.class);
            assertTrue(service.isPlaying());
            assertEquals(screen[1], service.getCurrentItem().title);
            assertEquals(screen[1], text(player, R.id.track_title));
            assertEquals("0:01", text(player, R.id.time_current));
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
     * The chime screen's track info shows the list's title and the file's other tags.
     */
    @Test
    public void chimeTrackInfoShowsTheListTitleAndTheFileTags() throws Exception {
        Activity screen = host.openFromLauncher("Chime player");
        Dialog info = host.trackInfo(screen, 1);
        assertTrue(info.isShowing());
        assertEquals("Chime G", text(info, R.id.title_text));
        assertEquals("Test Chimes", text(info, R.id.album_text));
        assertEquals("A short 784 Hz chime shipped with the app.", text(info, R.id.description_text));
    }

    /**
     * The bell screen's track info shows the list's own text and the file's tags; a file that
     * cannot be read shows the list's text alone.
     */
    @Test
    public void bellTrackInfoShowsTheListTextAndTheTagsOfAReadableFile() throws Exception {
        Activity screen = host.openFromLauncher("Bell player");
        Dialog info = host.trackInfo(screen, 0);
        assertEquals("Bell D", text(info, R.id.title_text));
        assertEquals("Test Bells", text(info, R.id.album_text));

        info = host.trackInfo(screen, 2);
        assertEquals("Example", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_heading).getVisibility());
    }
}
