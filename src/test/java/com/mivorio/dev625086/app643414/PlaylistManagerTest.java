/*
 * Runs the audio player's playlist manager service in-process, calling onHandleIntent with the
 * EXPAND, LOAD and CANCEL intents its screen sends, then idling the main looper so its local
 * broadcasts arrive. listen records each broadcast as its final action segment plus any status,
 * and the tests compare that list and the status the manager saved. An expansion saves the
 * playlist as JSON in the app's files directory, and a load reads it back, judging the file's
 * timestamp against a maximum age. setUp clears the static playlists of both the manager and
 * AudioService before each test.
 */
package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 280174a6ee playlist manager driven with the intents its screen sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String ID = "Audioplayer_1588498648_280174a6ee";
    /**
     * Actions are scoped by the owning screen, so another screen's manager uses a different
     * prefix, as the cancel test shows.
     */
    private static final String PREFIX = "com.mivorio.dev625086.app643414." + ID + ".PlaylistManager.";
    /**
     * Extra keys carry no screen name and are the same for every manager.
     */
    private static final String EXTRA = "com.mivorio.dev625086.app643414.PlaylistManager.extra.";
    /**
     * The saved file's name, kept under the app's files directory, where setSaveTime reads it.
     */
    private static final String FILE = ID + "_playlist.json";
    /**
     * One day in milliseconds, 86400000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled in arrival order by the receiver that setUp registers.
     */
    private List<String> received;

    @Before
    public void setUp() {
        Audioplayer_1588498648_280174a6ee_PlaylistManager.setCurrentPlaylist(null);
        // Cleared so that the assertSame below can only pass if the expansion sets it.
        AudioService.playlist = null;
        received = listen(PREFIX);
    }

    @Test
    public void expandSavesAndLoadBackIsFresh() {
        assertTrue(Playlist.isExpandable(context, R.array.Audioplayer_1588498648_280174a6ee_track_types,
                R.array.Audioplayer_1588498648_280174a6ee_track_files));
        handle(manager(), expandIntent());
        // Expanded first, then saved, because the intent asks for a save after expanding.
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), received);
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1588498648_280174a6ee_PlaylistManager.readStatus(context));
        Playlist expanded = Audioplayer_1588498648_280174a6ee_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, expanded.size());
        assertTrue(expanded.getItem(0).isAsset());
        // Item 0 comes from the app's assets, item 2 is remote and not a live stream.
        assertTrue(expanded.getItem(2).isRemote() && !expanded.getItem(2).source.isLiveStream());
        assertEquals(ID, expanded.folder);
        assertEquals("com.mivorio.dev625086.app643414." + ID, expanded.ownerClass);

        received.clear();
        // A max age of one day accepts the file saved moments ago, and the status becomes FRESH.
        handle(manager(), loadIntent(DAY));
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), received);
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1588498648_280174a6ee_PlaylistManager.readStatus(context));
        Playlist loaded = Audioplayer_1588498648_280174a6ee_PlaylistManager.getCurrentPlaylist();
        assertNotSame(expanded, loaded);
        // Same tracks in the same order, yet isEqualTo reports a difference.
        assertTrue(loaded.isSamePlaylist(expanded) && loaded.hasSameOrder(expanded) && !loaded.isEqualTo(expanded));
        assertEquals(expanded.getUri(2), loaded.getUri(2));
        assertEquals(expanded.ownerClass, loaded.ownerClass);
        // The expansion handed the service the expanded list, which the load leaves in place.
        assertSame(expanded, AudioService.playlist);
    }

    @Test
    public void loadIsStaleWhenTooOldOrInTheFutureUnlessMaxAgeIsZero() throws Exception {
        handle(manager(), expandIntent());
        long now = System.currentTimeMillis();
        // Dates the save 25 hours back.
        setSaveTime(now - 25 * 60 * 60 * 1000L);
        received.clear();
        // Without a max age extra the file is rejected, so the manager's default max age is under
        // 25 hours.
        handle(manager(), loadIntent(-1));
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:STALE"), received);
        received.clear();
        // The intent from createLoadIntent loads the same 25 hour old file, so its max age does
        // not reject it.
        handle(manager(), Audioplayer_1588498648_280174a6ee_PlaylistManager.createLoadIntent(context, FILE));
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), received);
        // A save time one hour in the future is stale even under a one day max age.
        setSaveTime(now + 60 * 60 * 1000L);
        received.clear();
        handle(manager(), loadIntent(DAY));
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:STALE"), received);
    }

    @Test
    public void missingFileIsNotFound() {
        // Nothing was expanded, so no file exists to load.
        handle(manager(), loadIntent(DAY));
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:NOT_FOUND"), received);
        assertEquals(PlaylistStatus.NOT_FOUND, Audioplayer_1588498648_280174a6ee_PlaylistManager.readStatus(context));
    }

    /**
     * After a CANCEL, a queued LOAD or EXPAND reports cancelled once and stops. For the other
     * managers this is the mended slip: the expansion went on to ERROR_EXPANDING and a second
     * error broadcast.
     */
    @Test
    public void cancelStopsLoadAndExpand() {
        Audioplayer_1588498648_280174a6ee_PlaylistManager manager = manager();
        // Delivered through onStartCommand, so the cancel is in place before the queued intents
        // are handled.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        handle(manager, loadIntent(DAY));
        handle(manager, expandIntent());
        // One error broadcast for each cancelled operation, in the order they were handled.
        assertEquals(Arrays.asList("ERROR:CANCELLED_LOADING", "ERROR:CANCELLED_EXPANDING"), received);

        String other = "com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.";
        List<String> otherReceived = listen(other);
        // Gives the other manager a current playlist to expand, as its screen would before sending
        // EXPAND.
        Audioplayer_1588498625_ab86e9e430_PlaylistManager.setCurrentPlaylist(
                new Playlist.PlaylistExpander("Audioplayer_1588498625_ab86e9e430/playlist_5", null).build());
        Audioplayer_1588498625_ab86e9e430_PlaylistManager otherManager =
                Robolectric.buildService(Audioplayer_1588498625_ab86e9e430_PlaylistManager.class).create().get();
        otherManager.onStartCommand(new Intent(other + "action.CANCEL"), 0, 1);
        otherManager.onHandleIntent(new Intent(other + "action.EXPAND"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ERROR:CANCELLED_EXPANDING"), otherReceived);
        // The other manager's saved status also records the cancel.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1588498625_ab86e9e430_PlaylistManager.readStatus(otherManager));
    }

    private Audioplayer_1588498648_280174a6ee_PlaylistManager manager() {
        // Builds a new manager service through Robolectric with onCreate already run.
        return Robolectric.buildService(Audioplayer_1588498648_280174a6ee_PlaylistManager.class).create().get();
    }

    /**
     * Local broadcasts are delivered through the main looper, so idling it hands them to the
     * receiver before the test reads the list.
     */
    private static void handle(Audioplayer_1588498648_280174a6ee_PlaylistManager manager, Intent intent) {
        manager.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As the screen's expandPlaylist sends it: the shell goes through the static first.
     */
    private Intent expandIntent() {
        // The shell carries only the key and kind; the manager fills in the tracks from the
        // resource arrays named in the extras.
        Playlist.PlaylistExpander shell = new Playlist.PlaylistExpander(context);
        shell.key = ID + "/playlist_33";
        shell.kind = Playlist.PlaylistKind.AUTOMATIC;
        Audioplayer_1588498648_280174a6ee_PlaylistManager.setCurrentPlaylist(shell.build());
        return new Intent(PREFIX + "action.EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1588498648_280174a6ee_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1588498648_280174a6ee_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588498648_280174a6ee_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1588498648_280174a6ee_track_types)
                .putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    // A negative max age leaves the extra out, so the manager's default applies.
    private Intent loadIntent(long maxAge) {
        Intent intent = new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", FILE);
        return maxAge < 0 ? intent : intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /**
     * Replaces only the first timestamp field in the saved JSON, so the next load sees a save made
     * at the given time.
     */
    private void setSaveTime(long time) throws Exception {
        File file = new File(context.getFilesDir(), FILE);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), text.replaceFirst("\"timestamp\":\\d+", "\"timestamp\":" + time)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Records each broadcast as its last name part, with ":STATUS" where it carries one.
     */
    private List<String> listen(String prefix) {
        List<String> list = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // One action per broadcast name, each under the given screen's prefix.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + name);
        }
        // An intent with no categories still matches, since a filter only needs to contain every
        // category the intent has.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                String action = intent.getAction();
                // For example, broadcast.PLAYLIST_NOT_LOADED with status STALE is recorded as
                // PLAYLIST_NOT_LOADED:STALE.
                list.add(action.substring(action.lastIndexOf('.') + 1) + (status != null ? ":" + status : ""));
            }
        }, filter);
        return list;
    }
}
