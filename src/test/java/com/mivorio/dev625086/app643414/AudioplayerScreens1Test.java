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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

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

/**
 * The audio player screens Morning show (Audioplayer_1588498625_ab86e9e430) and Late night jazz
 * (Audioplayer_1588498629_6bc2723607), opened from the launcher, on the host's services (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
// A launcher tall enough to lay out every entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens1Test {
    private static final String JAZZ = "Audioplayer_1588498629_6bc2723607";

    private AudioHost host;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        AudioService.playlist = null;
        host = new AudioHost();
    }

    /**
     * LocalBroadcastManager outlives a test, so every screen is stopped and destroyed.
     */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        host.destroy();
    }

    @SuppressWarnings("unchecked")
    private Activity openFromLauncher(String title) throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < launcher.recycler.getChildCount(); i++) {
            if (title.contentEquals(((TextView) launcher.recycler.getChildAt(i)).getText())) {
                launcher.recycler.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        host.settle();
        return controller.get();
    }

    private static View row(Activity screen, int index) {
        return ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(index);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private AlertDialog trackInfo(Activity screen, int index) throws Exception {
        row(screen, index).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Track info".contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.clickOnItem(i);
            }
        }
        host.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void eachScreenPlaysTheTappedTrack() throws Exception {
        String[][] screens = {{"Morning show", "Traffic Bell"}, {"Late night jazz", "Jazz Outro"}};
        for (String[] screen : screens) {
            Activity player = openFromLauncher(screen[0]);
            assertEquals(3, ((RecyclerView) player.findViewById(R.id.recycler)).getChildCount());
            row(player, 1).performClick();
            host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            AudioService service = host.service(AudioService.class);
            assertTrue(service.isPlaying());
            assertEquals(screen[1], service.getCurrentItem().title);
            assertEquals(screen[1], text(player, R.id.track_title));
            assertEquals("0:01", text(player, R.id.time_current));
            assertEquals(View.VISIBLE, player.findViewById(R.id.pause).getVisibility());
        }
    }

    /**
     * Morning show's track info names the track and its text, never the file's tags.
     */
    @Test
    public void morningShowTrackInfoLeavesOutTheFileTags() throws Exception {
        AlertDialog info = trackInfo(openFromLauncher("Morning show"), 0);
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
        AlertDialog info = trackInfo(openFromLauncher("Late night jazz"), 0);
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
        String saved = "{\"timestamp\":" + System.currentTimeMillis() + ",\"playlist\":{\"id\":\"" + JAZZ
                + "/playlist_16\",\"folder\":\"" + JAZZ + "\",\"shuffleMode\":\"SEQUENTIAL\",\"repeatMode\":\"OFF\","
                + "\"currentIndex\":-1,\"order\":[0],\"tracks\":[{\"title\":\"Radio\",\"description\":\"Live\",\"uri\":"
                + "\"http://127.0.0.1:" + server.getAddress().getPort() + "/;\",\"source\":\"STREAM\"}]}}";
        Files.write(new File(host.app.getFilesDir(), JAZZ + "_playlist.json").toPath(), saved.getBytes("UTF-8"));
        Activity screen = openFromLauncher("Late night jazz");

        AlertDialog info = trackInfo(screen, 0);
        assertEquals("Radio", text(info, R.id.title_text));
        assertEquals(null, text(info, R.id.shoutcast_text));
        assertEquals(1, asked.get());
        screen.removeDialog(2);

        info = trackInfo(screen, 0);
        assertEquals("Radio", text(info, R.id.title_text));
        assertEquals(1, asked.get());
        server.stop(0);
    }
}
