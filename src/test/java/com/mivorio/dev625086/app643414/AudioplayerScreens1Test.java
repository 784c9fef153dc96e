package com.mivorio.dev625086.app643414;

import static com.mivorio.dev625086.app643414.AudioHost.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The audio player screens Morning show (Audioplayer_1588498625_ab86e9e430) and Late night jazz
 * (Audioplayer_1588498629_6bc2723607), opened from the launcher, on the host's services (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
// A launcher tall enough to lay out every entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens1Test {
    private AudioHost host;

    @Before
    public void setUp() throws Exception {
        host = new AudioHost();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    /**
     * The text of a view the dialog shows, or null.
     */
    private static String text(AlertDialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void eachScreenPlaysTheTappedTrack() throws Exception {
        String[][] screens = {{"Morning show", "Traffic Bell"}, {"Late night jazz", "Jazz Outro"}};
        for (String[] screen : screens) {
            host.close();
            Activity player = host.openFromLauncher(screen[0]);
            assertEquals(3, list(player).getChildCount());
            host.play(player, 1);

            AudioService service = host.service(AudioService.class);
            assertTrue(service.isPlaying());
            assertEquals(screen[1], service.getCurrentItem().title);
            assertEquals(screen[1], AudioHost.text(player, R.id.track_title));
            assertEquals("0:01", AudioHost.text(player, R.id.time_current));
            assertEquals(View.VISIBLE, player.findViewById(R.id.pause).getVisibility());
        }
    }

    /**
     * Morning show's track info names the track and its text, never the file's tags.
     */
    @Test
    public void morningShowTrackInfoLeavesOutTheFileTags() throws Exception {
        AlertDialog info = host.trackInfo(host.openFromLauncher("Morning show"), 0);
        assertEquals("Morning Chime", text(info, R.id.title_text));
        assertEquals("The show's opening chime, a short 330 Hz tone.", text(info, R.id.description_text));
        assertEquals(null, text(info, R.id.artist_text));
        assertEquals(null, text(info, R.id.year_text));
    }

    /**
     * Late night jazz shows the tags a file holds in place of the track's own text.
     */
    @Test
    public void lateNightJazzTrackInfoShowsTheFileTags() throws Exception {
        AlertDialog info = host.trackInfo(host.openFromLauncher("Late night jazz"), 0);
        assertEquals("Jazz Intro", text(info, R.id.title_text));
        assertEquals("Mivorio Quartet", text(info, R.id.artist_text));
        assertEquals("Late Night Jazz", text(info, R.id.album_text));
        assertEquals("2021", text(info, R.id.year_text));
        assertEquals(null, text(info, R.id.description_text));
    }

    /**
     * A live stream whose status page could not be read is not asked again.
     */
    @Test
    public void lateNightJazzDoesNotAskAFailedStreamAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        host.saveStream("Audioplayer_1588498629_6bc2723607", "playlist_16", "http://127.0.0.1:" + server.getAddress().getPort() + "/;");
        Activity screen = host.openFromLauncher("Late night jazz");

        AlertDialog info = host.trackInfo(screen, 0);
        assertEquals("Radio", text(info, R.id.title_text));
        assertEquals(null, text(info, R.id.shoutcast_text));
        assertEquals(1, asked.get());

        info = host.trackInfo(screen, 0);
        assertEquals("Radio", text(info, R.id.title_text));
        assertEquals(1, asked.get());
        server.stop(0);
    }
}
