/*
 * Robolectric tests of two player screens whose launcher titles, first-track tags and remote-track
 * title sit in SCREENS. setUp clears both screens' playlist managers and builds an AudioHost that
 * tearDown destroys. One test plays the first track, keeps the foreground notification's content
 * intent, sets repeat, pauses and stops through the screen, then reopens from that intent and
 * expects the same track to play again. The others read track info from file tags or from the
 * list, and count status requests to a local server that always answers 404.
 */
package com.mivorio.dev625086.app643414;

import static com.mivorio.dev625086.app643414.AudioHost.list;
import static com.mivorio.dev625086.app643414.AudioHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Lighthouse Radio (11d4917d36) and Night Owl Show (aed27300cd) screens, opened from the
 * launcher, on the host's services (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens6Test {
    // Launcher title, first track's tags (title, artist, album, year), remote track's title.
    private static final String[][] SCREENS = {
        {"Lighthouse Radio", "Chime C", "Harbour Radio", "Harbour Chimes", "2019", "Harbour recording"},
        {"Night Owl Show", "Bell G", "Night Owl", "Midnight Bells", "2021", "Night recording"},
    };

    /**
     * One host per test; the looped screens share it.
     */
    private AudioHost host;

    @Before
    public void setUp() throws Exception {
        // Both playlists are cleared before the host starts, so no playlist carries over from an
        // earlier test.
        Audioplayer_1588498651_11d4917d36_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1588498651_aed27300cd_PlaylistManager.setCurrentPlaylist(null);
        host = new AudioHost();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void eachScreenPlaysTheTappedTrackAndItsControlsAndMenuReachTheService() throws Exception {
        // Each screen opens on the same host in turn, with the service left stopped by the
        // previous pass.
        for (String[] s : SCREENS) {
            Activity screen = host.openFromLauncher(s[0]);
            assertEquals(3, list(screen).getChildCount());
            // Row 0 is the first track, whose title is s[1].
            host.play(screen, 0);
            AudioService service = host.service(AudioService.class);
            assertTrue(s[0], service.isPlaying());
            assertEquals(s[1], service.getCurrentItem().title);
            assertEquals(s[1], text(screen, R.id.track_title));

            // The intent inside the foreground notification's PendingIntent is kept now, while
            // playing, because it is reused after the player has stopped.
            Intent fromNotification = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();

            // The menu's repeat-all item must reach the service's repeat mode.
            shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
            assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
            screen.findViewById(R.id.pause).performClick();
            host.settle();
            assertTrue(service.isPaused());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
            // The menu's stop item, after a settle, leaves the service stopped, the state the
            // notification intent is tested from.
            shadowOf(screen).clickMenuItem(R.id.stop);
            host.settle();
            assertTrue(service.isStopped());

            // The notification's track plays again once the player has stopped.
            screen = host.open(fromNotification);
            // One second of main-looper time lets the reopened screen start playback before the
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The launcher title as message tells which screen failed.
            assertTrue(s[0], service.isPlaying());
            assertEquals(s[1], text(screen, R.id.track_title));
        }
    }

    @Test
    public void trackInfoShowsTheFileTagsOrElseTheTrackTitle() throws Exception {
        for (String[] s : SCREENS) {
            Activity screen = host.openFromLauncher(s[0]);
            AlertDialog info = host.trackInfo(screen, 0);
            assertEquals(s[1], text(info, R.id.title_text));
            assertEquals(s[2], text(info, R.id.artist_text));
            assertEquals(s[3], text(info, R.id.album_text));
            assertEquals(s[4], text(info, R.id.year_text));

            // Row 2 is the remote track: its title comes from the list, e.g. "Harbour recording",
            // and with no tags read the artist heading is GONE.
            info = host.trackInfo(screen, 2);
            assertEquals(s[5], text(info, R.id.title_text));
            assertEquals(View.GONE, info.findViewById(R.id.artist_heading).getVisibility());
        }
    }

    /**
     * A stream whose server gives no status is remembered, and not asked again.
     */
    @Test
    public void nightOwlAsksAStreamWithoutStatusOnlyOnce() throws Exception {
        // The handler counts every request and always answers 404 with no body.
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // The saved stream URL has path "/;", yet the count of 1 shows the status request reaches
        // /7.html on that host and port.
        host.saveStream("Audioplayer_1588498651_aed27300cd", "playlist_44", "http://127.0.0.1:" + server.getAddress().getPort() + "/;");
        Activity screen = host.openFromLauncher("Night Owl Show");

        // Two lookups, each showing the plain "Radio" title with the status heading GONE, but only
        // the first asks the server; the stream is then remembered as having no status.
        for (int i = 0; i < 2; i++) {
            AlertDialog info = host.trackInfo(screen, 0);
            assertEquals("Radio", text(info, R.id.title_text));
            assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());
        }
        assertEquals(1, asked.get());
        server.stop(0);
    }
}
