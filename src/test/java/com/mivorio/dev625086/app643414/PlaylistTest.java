/*
 * Robolectric tests of Playlist: each test builds a playlist with PlaylistExpander from generated
 * arrays, steps it with next and previous under the repeat and shuffle modes, and checks
 * getCurrentIndex after each move. One test checks that cancelling an expander or a PlaylistLoader
 * yields null instead of a playlist. Another round-trips an AudioItem through a Parcel.
 */
package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The index moves the player rests on: next and previous in list and shuffle order, under each
 * repeat mode; and cancelling an expansion or a read.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static final Playlist.AdvanceReason MANUAL = Playlist.AdvanceReason.MANUAL;

    /**
     * Fills count parallel arrays, with file names "t0.ogg", "t1.ogg" and so on, type "asset", and
     * the same text array passed as both the second and third argument, then expands them on a
     * fresh expander so the caller can build or cancel it.
     */
    private static Playlist.PlaylistExpander expander(int count) {
        String[] files = new String[count];
        String[] texts = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "t" + i + ".ogg";
            texts[i] = "Track " + i;
            types[i] = "asset";
        }
        return new Playlist.PlaylistExpander("Audioplayer_x/playlist_1", "x").expand(files, texts, texts, types);
    }

    @Test
    public void sequentialMovesStopAtTheEndsUnlessRepeatingAll() {
        // The first next lands on index 0, so a newly built playlist rests before its first track
        // rather than on it.
        Playlist p = expander(3).build();
        assertTrue(p.next(MANUAL));
        assertEquals(0, p.getCurrentIndex());
        p.next(MANUAL);
        p.next(MANUAL);
        // With three tracks, three nexts reach index 2; the fourth returns false and leaves the
        // index at 2.
        assertFalse(p.next(MANUAL));
        assertEquals(2, p.getCurrentIndex());
        p.previous();
        p.previous();
        // previous at index 0 likewise returns false and stays put.
        assertFalse(p.previous());
        assertEquals(0, p.getCurrentIndex());

        // ALL_TRACKS wraps both ways: previous from 0 goes to 2, and next from 2 goes back to 0.
        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.next(MANUAL));
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void repeatOneHoldsOnlyATrackThatPlayedToItsEnd() {
        Playlist p = expander(3).build();
        p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        p.setCurrentIndex(1);
        // Under ONE_TRACK a COMPLETED advance keeps index 1 and still returns true, while MANUAL
        // advances move on and return false at the last track instead of wrapping.
        assertTrue(p.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(1, p.getCurrentIndex());
        p.next(MANUAL);
        assertEquals(2, p.getCurrentIndex());
        assertFalse(p.next(MANUAL));
    }

    @Test
    public void shuffleStartsAtTheCurrentTrackAndPlaysEveryTrackOnce() {
        Playlist p = expander(8).build();
        p.setCurrentIndex(5);
        p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // Shuffling after setting index 5 must keep 5 as the first entry of the shuffle order,
        // because played starts with the current index.
        p.shuffle();
        List<Integer> played = new ArrayList<>();
        played.add(p.getCurrentIndex());
        // The loop ends when next returns false at the end of the shuffle order, so played holds
        // the whole order.
        while (p.next(MANUAL)) {
            played.add(p.getCurrentIndex());
        }
        assertEquals(8, played.size());
        List<Integer> sorted = new ArrayList<>(played);
        Collections.sort(sorted);
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7), sorted);
        p.previous();
        // previous steps back through the shuffle order, not the list order.
        assertEquals(played.get(6), Integer.valueOf(p.getCurrentIndex()));

        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        p.next(MANUAL);
        p.next(MANUAL);
        // From played[6], one next returns to played[7], and the second wraps under ALL_TRACKS to
        // played[0], which is 5.
        assertEquals(5, p.getCurrentIndex());
        // Leaving shuffle goes back to list order from the current track.
        p.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        p.next(MANUAL);
        assertEquals(6, p.getCurrentIndex());
    }

    @Test
    public void cancelledExpansionAndReadGiveNoList() throws Exception {
        // expander(0) has already expanded empty arrays; cancelling before a further expand makes
        // build return null.
        Playlist.PlaylistExpander expander = expander(0);
        expander.cancel();
        expander.expand(new String[] {"a.ogg"}, new String[] {"A"}, new String[] {""}, new String[] {"asset"});
        assertNull(expander.build());

        Context context = RuntimeEnvironment.getApplication();
        // Saves a two-track playlist so that open finds a file; forcing CANCELLED after open makes
        // readPlaylist return null.
        new Playlist.PlaylistLoader(expander(2).build()).save(context, "p.json");
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.open(context, "p.json");
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        assertNull(loader.readPlaylist(context));
        assertTrue(loader.isCancelled());
    }

    @Test
    public void audioItemParcelKeepsEveryField() {
        AudioItem item = new AudioItem("T", "D", "http://example.com/live", AudioItem.Source.STREAM);
        item.artist = "Ar";
        item.album = "Al";
        item.year = "1999";
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads the fields that writeToParcel wrote.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isSameTrack(item) && copy.source.isLiveStream());
        assertEquals("D Ar Al 1999", copy.description + " " + copy.artist + " " + copy.album + " " + copy.year);
    }
}
