/*
 * Robolectric tests of two player screens, whose launcher titles, asset folders, playlist keys,
 * two packaged track titles and album sit in SCREENS. setUp clears both screens' playlist
 * managers, then builds an AudioHost that tearDown destroys. One test plays, skips, pauses,
 * toggles shuffle and opens track info on each screen with one host; another points each screen's
 * saved stream at a local HttpServer and counts the status requests; the last checks the toast for
 * an unreadable track file.
 */
package com.mivorio.dev625086.app643414;

import static com.mivorio.dev625086.app643414.AudioHost.list;
import static com.mivorio.dev625086.app643414.AudioHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The Morning chimes (b6709be93b) and Evening bells (c8e65db271) screens, opened from the
 * launcher, on the host's services (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens5Test {
    // Launcher title, asset folder, playlist key, the two packaged tracks' titles, their album.
    private static final String[][] SCREENS = {
        {"Morning chimes", "Audioplayer_1588498648_b6709be93b", "playlist_34", "Chime D", "Chime F", "Morning Chimes"},
        {"Evening bells", "Audioplayer_1588498648_c8e65db271", "playlist_29", "Bell B", "Bell D", "Evening Bells"},
    };

    /**
     * One host per test; both screens in a loop share it.
     */
    private AudioHost host;

    @Before
    public void setUp() throws Exception {
        // Both playlists are cleared before the host starts, so each test begins with no playlist
        // left from an earlier one.
        Audioplayer_1588498648_b6709be93b_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1588498648_c8e65db271_PlaylistManager.setCurrentPlaylist(null);
        host = new AudioHost();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void eachScreenPlaysTheTappedTrackAndItsControlsMenuAndTrackInfoWork() throws Exception {
        // Both screens open on the same host, one after the other, without closing the first.
        for (String[] s : SCREENS) {
            Activity screen = host.openFromLauncher(s[0]);
            assertEquals(3, list(screen).getChildCount());
            host.play(screen, 0);
            AudioService service = host.service(AudioService.class);
            // The launcher title as message tells which screen failed.
            assertTrue(s[0], service.isPlaying());
            assertEquals(s[3], service.getCurrentItem().title);
            assertEquals(s[3], text(screen, R.id.track_title));
            assertEquals("0:01", text(screen, R.id.time_current));

            // Next moves playback from the first packaged track (s[3]) to the second (s[4]).
            screen.findViewById(R.id.next).performClick();
            host.settle();
            assertEquals(s[4], text(screen, R.id.track_title));
            screen.findViewById(R.id.pause).performClick();
            host.settle();
            assertTrue(service.isPaused());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

            // Shuffle is turned on to check the service mode and then off again, so the rest of
            // the loop and the next screen run in list order.
            shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
            assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
            shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);

            // Row 1 is the second packaged track, so its dialog shows s[4] with the file's artist,
            // the album from s[5] and the year.
            AlertDialog info = host.trackInfo(screen, 1);
            assertEquals(s[4], text(info, R.id.title_text));
            assertEquals("Mivorio Samples", text(info, R.id.artist_text));
            assertEquals(s[5], text(info, R.id.album_text));
            assertEquals("2020", text(info, R.id.year_text));
        }
    }

    /**
     * The stream lookups of both screens go through StreamInfoTask.Listener: the server's status
     * is shown, and a stream whose server then gives none is remembered and not asked again.
     */
    @Test
    public void streamStatusIsShownAndAStreamWithoutStatusIsAskedOnlyOnce() throws Exception {
        // The handler answers 200 with the body only on the first request after asked is reset and
        // 404 on every later one, so each screen gets one status and then none.
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // In the expected text 12 becomes listeners, 40 peak, 100 max, 9 unique and 128 the
            // bitrate; the song keeps its comma, so only the first six fields are split off.
            byte[] body = "<html><body>12,1,40,100,9,128,Song, with a comma</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(asked.getAndIncrement() == 0 ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        for (String[] s : SCREENS) {
            // The stream URL ends in the playlist key, yet the handler only serves /7.html, and
            // the count of 2 shows the status request goes to that path on the stream's host and
            // port.
            host.saveStream(s[1], s[2], "http://127.0.0.1:" + server.getAddress().getPort() + "/" + s[2]);
            Activity screen = host.openFromLauncher(s[0]);
            // Reset after opening, so only requests made by the track info lookups are counted and
            // the first of them gets the 200.
            asked.set(0);
            AlertDialog info = host.trackInfo(screen, 0);
            assertEquals("Radio\n\nSong, with a comma", text(info, R.id.title_text));
            assertEquals("Stream is online\nListeners: 12 (9 unique)\nPeak listeners: 40\nMax listeners: 100\nBitrate: 128 kbps",
                    text(info, R.id.shoutcast_text));
            // Two more lookups after the 404 make only one more request: the stream is remembered
            // as having no status, so the count stays at 2.
            for (int i = 0; i < 2; i++) {
                info = host.trackInfo(screen, 0);
                assertEquals("Radio", text(info, R.id.title_text));
                assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());
            }
            assertEquals(s[0], 2, asked.get());
        }
        server.stop(0);
    }

    /**
     * Evening bells reports a track file it cannot read, where the others show the track's text.
     */
    @Test
    public void eveningBellsReportsAnUnreadableTrackFile() throws Exception {
        // Row 2 holds a remote file; its Track info menu entry gives a toast ending in
        // AudioHost.REMOTE instead of a dialog.
        Activity screen = host.openFromLauncher("Evening bells");
        host.contextMenu(screen, 2, "Track info");
        assertEquals("Unable to get track info " + AudioHost.REMOTE, ShadowToast.getTextOfLatestToast());
    }
}
