package com.mivorio.dev625086.app643414;

import android.content.Context;
import android.content.res.Resources;
import android.util.JsonReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The tracks of one audio screen, the current track, and the shuffle and repeat modes.
 *
 * A screen's tracks come from four parallel string arrays, <id>_track_files, _track_titles,
 * _track_descriptions and _track_types: index i of each describes track i. The track type is one
 * of these codes (AudioItem.Source in lower case):
 * - asset: the file is packaged under assets/<folder>/, where folder is the part of the playlist
 *   key before the "/" (key "Audioplayer_<id>/playlist_33" gives folder "Audioplayer_<id>");
 * - remote: the file is an http(s) URL of an audio file, which can be downloaded and cached;
 * - stream: the file is the URL of a live stream.
 * A list with a remote file or a stream is expandable (isExpandable): it is kept in the saved file
 * <id>_playlist.json and refreshed by the screen's playlist manager in the background. A list of
 * assets only is built at once from the arrays.
 *
 * Lists are made by a PlaylistExpander (from the arrays) or read by a PlaylistLoader (from the
 * saved file). The saved file is JSON whose first member is the save time, so that the loader can
 * read it without reading the tracks:
 * {"timestamp":<ms since 1970>,"playlist":{"id","title","folder","ownerClass","shuffleMode",
 * "repeatMode","currentIndex","order":[...],"tracks":[{"title","description","uri","source",
 * "artist","album","year"}...]}}
 *
 * Moves: the current index is a list index, -1 for none. In SEQUENTIAL mode next() and previous()
 * follow the list order, in SHUFFLE mode the shuffle order that shuffle() draws (the current track
 * first, then the others in random order). At either end of the order, ALL_TRACKS wraps round;
 * OFF and ONE_TRACK stay and return false. ONE_TRACK keeps the current track only for
 * next(COMPLETED), when a track has played to its end; MANUAL moves always go on.
 *
 * One name each, where callers use several:
 * - getItem (trackAt, itemAt, get), getCurrentItem, getCurrentIndex, setCurrentIndex,
 *   isCurrentIndex (isCurrentTrack, canPlay, isTrackPlayable), isValidIndex, size, getUri (the
 *   address of item i, under nine names), indexOfUri (indexOfPath, indexOf(String),
 *   indexOfSource), next (advance), isExpandable (needsExpansion, fillFromResources,
 *   loadFromResources).
 * - Three comparisons, by the comments at their call sites: isSamePlaylist is "the
 *   same playlist", the same key in any copy (isSameList, isSameAs, isSame, matches, sameAs,
 *   sameTracks); isEqualTo is "the same instance", where "the index is shared and needs no
 *   transfer" (isIdentical, isIdenticalTo, isSameInstance, isSameObject, and matches or isSameList
 *   taking an Object; also matches in the screen whose comment speaks of "a list that does not
 *   match but has the same tracks"); hasSameOrder is "already has our shuffle order", so it is not
 *   reshuffled (hasSameTracks, sameOrder, hasSameShuffleOrder, hasSameItems, sharesOrderWith,
 *   matchesPlaylist, and sameAs, isIdentical, isSameInstance or matches where a screen uses them
 *   there). The static calls made before these tests (init, prepare, syncState ...) have no work
 *   to do here; they are not members.
 * - Fields: playbackState (playerState, state, status), folder (audioFolder), ownerClass, the
 *   class name of the screen that owns the list (playlistId), title (name, url).
 * - The key of a list is id. On an expander it is key (name, path, id, playlistKey, playlistName;
 *   the one screen that sets both key and id sets id to its class name, so there it is ownerClass).
 *   PlaylistSource.AUTOMATIC and Source.AUTOMATIC are PlaylistKind.AUTOMATIC, set on
 *   the expander's kind (source); Playlist.Builder is PlaylistExpander.
 * - The managers build with new PlaylistExpander(id, title), which carries no owner class or
 *   folder: build() takes the folder from the key and, when no owner class is set, names
 *   the screen class of that folder.
 * - Playlist-level metadata (description, artist ...) is carried from the expander to the built
 *   list, as the managers copy it across an expansion; nothing in the app reads it, and the saved
 *   file does not hold it. Variants point at description (summary, annotation), artist (author,
 *   creator, defaultAuthor), genre (category), imageUrl (artwork, coverArt, artworkUrl, image,
 *   artUrl, artUri), link (info, authorUrl), shuffleMode (shuffle), repeatMode (repeat),
 *   currentIndex (currentTrack) and position (trackPosition).
 */
public class Playlist {

    public enum ShuffleMode {
        SEQUENTIAL, SHUFFLE
    }

    public enum RepeatMode {
        OFF, ONE_TRACK, ALL_TRACKS
    }

    /**
     * AUTOMATIC: built from the screen's track arrays.
     */
    public enum PlaylistKind {
        AUTOMATIC
    }

    /**
     * MANUAL: the user asked for the next track. COMPLETED: the current track played to its end.
     */
    public enum AdvanceReason {
        MANUAL, COMPLETED
    }

    private static final Random random = new Random();

    public String id;
    public String title;
    public String folder;
    public String ownerClass;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
    public int currentIndex = -1;

    public String description, artist, album, genre, imageUrl, link, subtitle, copyright, baseUrl,
            ac3MetaInfoUrl, rootPath, baseName, parentId, folderUri, cacheDir, fileDir, properties,
            settings;
    public int depth, position;
    public boolean continuousPlay, autoPlay;

    private final List<AudioItem> items;
    // The shuffle order: order[k] is the list index played k-th in SHUFFLE mode.
    private int[] order;

    private Playlist(String id, String title, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.items = items;
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    /**
     * True when a track of the arrays is not a packaged asset, so the list depends on the network.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesRes);
        int count = res.getStringArray(filesRes).length;
        for (int i = 0; i < count; i++) {
            if (parseSource(types[i]) != AudioItem.Source.ASSET) {
                return true;
            }
        }
        return false;
    }

    private static AudioItem.Source parseSource(String code) {
        return AudioItem.Source.valueOf(code.trim().toUpperCase(Locale.US));
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return items.get(index);
    }

    public String getUri(int index) {
        return items.get(index).uri;
    }

    /**
     * Null when there is no current track.
     */
    public AudioItem getCurrentItem() {
        return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameTrack(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSamePlaylist(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    public boolean isEqualTo(Playlist other) {
        return other == this;
    }

    public boolean hasSameOrder(Playlist other) {
        if (other == this) {
            return true;
        }
        if (!isSamePlaylist(other) || other.size() != size() || !Arrays.equals(order, other.order)) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameTrack(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a new shuffle order: the current track first, so playing goes on from it, then every
     * other track once in random order.
     */
    public void shuffle() {
        List<Integer> others = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                others.add(i);
            }
        }
        Collections.shuffle(others, random);
        int slot = 0;
        if (isValidIndex(currentIndex)) {
            order[slot++] = currentIndex;
        }
        for (int i : others) {
            order[slot++] = i;
        }
    }

    /**
     * Moves to the next track in play order. Without a current track it moves to the first.
     * Returns false when it stays because the order has ended (or the list is empty).
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (!isValidIndex(currentIndex)) {
            currentIndex = indexAt(0);
            return true;
        }
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        int orderPosition = playPosition(currentIndex) + 1;
        if (orderPosition == items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            orderPosition = 0;
        }
        currentIndex = indexAt(orderPosition);
        return true;
    }

    /**
     * Moves to the previous track in play order; without a current track, to the first. Returns
     * false when it stays at the start of the order (or the list is empty).
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        if (!isValidIndex(currentIndex)) {
            currentIndex = indexAt(0);
            return true;
        }
        int orderPosition = playPosition(currentIndex) - 1;
        if (orderPosition < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            orderPosition = items.size() - 1;
        }
        currentIndex = indexAt(orderPosition);
        return true;
    }

    // The list index played at orderPosition in the current mode.
    private int indexAt(int orderPosition) {
        return shuffleMode == ShuffleMode.SHUFFLE ? order[orderPosition] : orderPosition;
    }

    // Where the given list index comes in the play order of the current mode.
    private int playPosition(int index) {
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            return index;
        }
        int orderPosition = 0;
        while (order[orderPosition] != index) {
            orderPosition++;
        }
        return orderPosition;
    }

    /**
     * Builds a list from the track arrays. The screens build it at once with withResources; the
     * playlist managers expand it on their worker thread with expand, and may cancel it from the
     * main thread while expand runs. A cancelled expander builds nothing.
     */
    public static class PlaylistExpander {
        public String key;
        public String title;
        public String ownerClass;
        public PlaylistKind kind;
        public ShuffleMode shuffleMode;
        public RepeatMode repeatMode;
        public int currentIndex = -1;

        public String description, artist, album, genre, imageUrl, link, subtitle, copyright,
                baseUrl, ac3MetaInfoUrl, rootPath, baseName, parentId, folderUri, cacheDir, fileDir,
                properties, settings;
        public int depth, position;
        public boolean continuousPlay, autoPlay;

        private final List<AudioItem> items = new ArrayList<>();
        private volatile PlaylistLoader.LoadState state = PlaylistLoader.LoadState.PENDING;
        private static final AtomicReferenceFieldUpdater<PlaylistExpander, PlaylistLoader.LoadState> STATE =
                AtomicReferenceFieldUpdater.newUpdater(PlaylistExpander.class, PlaylistLoader.LoadState.class, "state");

        /**
         * For a screen, which sets the key and the rest on the fields. The context is not kept.
         */
        public PlaylistExpander(Context context) {
        }

        /**
         * For a playlist manager, which expands the list with this key and title.
         */
        public PlaylistExpander(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public PlaylistExpander withResources(Context context, int filesRes, int titlesRes,
                int descriptionsRes, int typesRes) {
            Resources res = context.getResources();
            return expand(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                    res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
        }

        /**
         * Adds one track for each file. It stops early when cancelled.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
                String[] types) {
            PlaylistLoader.LoadState currentState = state;
            if (currentState == PlaylistLoader.LoadState.CANCELLED
                    || !STATE.compareAndSet(this, currentState, PlaylistLoader.LoadState.RUNNING)) {
                return this;
            }
            for (int i = 0; i < files.length; i++) {
                if (state == PlaylistLoader.LoadState.CANCELLED) {
                    return this;
                }
                items.add(new AudioItem(titles[i], descriptions[i], files[i], parseSource(types[i])));
            }
            STATE.compareAndSet(this, PlaylistLoader.LoadState.RUNNING, PlaylistLoader.LoadState.FINISHED);
            return this;
        }

        /**
         * The list, or null when cancelled. A list built in SHUFFLE mode starts shuffled.
         */
        public Playlist build() {
            if (state == PlaylistLoader.LoadState.CANCELLED) {
                return null;
            }
            Playlist playlist = new Playlist(key, title, new ArrayList<>(items));
            playlist.folder = folderOf(key);
            playlist.ownerClass = ownerClass != null || playlist.folder.isEmpty() ? ownerClass
                    : Playlist.class.getPackage().getName() + "." + playlist.folder;
            if (shuffleMode != null) {
                playlist.shuffleMode = shuffleMode;
            }
            if (repeatMode != null) {
                playlist.repeatMode = repeatMode;
            }
            playlist.currentIndex = playlist.isValidIndex(currentIndex) ? currentIndex : -1;
            if (playlist.shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            playlist.description = description;
            playlist.artist = artist;
            playlist.album = album;
            playlist.genre = genre;
            playlist.imageUrl = imageUrl;
            playlist.link = link;
            playlist.subtitle = subtitle;
            playlist.copyright = copyright;
            playlist.baseUrl = baseUrl;
            playlist.ac3MetaInfoUrl = ac3MetaInfoUrl;
            playlist.rootPath = rootPath;
            playlist.baseName = baseName;
            playlist.parentId = parentId;
            playlist.folderUri = folderUri;
            playlist.cacheDir = cacheDir;
            playlist.fileDir = fileDir;
            playlist.properties = properties;
            playlist.settings = settings;
            playlist.depth = depth;
            playlist.position = position;
            playlist.continuousPlay = continuousPlay;
            playlist.autoPlay = autoPlay;
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoadState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoadState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoadState.RUNNING;
        }
    }

    private static String folderOf(String key) {
        int slash = key != null ? key.indexOf('/') : -1;
        return slash > 0 ? key.substring(0, slash) : "";
    }

    /**
     * Reads and writes the saved file in the app's private files. A manager reads it in two steps,
     * open (the save time only, for the age check) and then readPlaylist; it writes with save. The
     * managers cancel a read from the main thread by setting state to CANCELLED, which the reads
     * check; a save runs to its end.
     */
    public static class PlaylistLoader {
        public enum LoadState {
            PENDING, RUNNING, FINISHED, FAILED, CANCELLED
        }

        public volatile LoadState state = LoadState.PENDING;
        private static final AtomicReferenceFieldUpdater<PlaylistLoader, LoadState> STATE =
                AtomicReferenceFieldUpdater.newUpdater(PlaylistLoader.class, LoadState.class, "state");
        // When the file was saved, in ms since 1970; set by open.
        public long timestamp;
        private final Playlist playlist;
        private String filename;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the save time at the head of the file. A missing file throws
         * FileNotFoundException.
         */
        public void open(Context context, String filename) throws IOException {
            if (!start()) {
                return;
            }
            this.filename = filename;
            try (JsonReader reader = new JsonReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"))) {
                reader.beginObject();
                if (!"timestamp".equals(reader.nextName())) {
                    throw new IOException(filename + " has no timestamp header");
                }
                timestamp = reader.nextLong();
            } catch (IOException | RuntimeException e) {
                state = LoadState.FAILED;
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            finish();
        }

        /**
         * Reads the list from the file open read. Null when cancelled.
         */
        public Playlist readPlaylist(Context context) throws IOException {
            if (!start()) {
                return null;
            }
            Playlist loadedPlaylist;
            try (InputStream in = context.openFileInput(filename)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, count);
                }
                JSONObject json = new JSONObject(bytes.toString("UTF-8")).getJSONObject("playlist");
                JSONArray tracks = json.getJSONArray("tracks");
                List<AudioItem> items = new ArrayList<>();
                for (int i = 0; i < tracks.length(); i++) {
                    if (state == LoadState.CANCELLED) {
                        return null;
                    }
                    JSONObject track = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(track.getString("title"), track.getString("description"),
                            track.getString("uri"), AudioItem.Source.valueOf(track.getString("source")));
                    item.artist = track.optString("artist", null);
                    item.album = track.optString("album", null);
                    item.year = track.optString("year", null);
                    items.add(item);
                }
                loadedPlaylist = new Playlist(json.optString("id", null), json.optString("title", null), items);
                loadedPlaylist.folder = json.getString("folder");
                loadedPlaylist.ownerClass = json.optString("ownerClass", null);
                loadedPlaylist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                loadedPlaylist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                loadedPlaylist.currentIndex = json.getInt("currentIndex");
                JSONArray order = json.getJSONArray("order");
                for (int i = 0; i < loadedPlaylist.order.length; i++) {
                    loadedPlaylist.order[i] = order.getInt(i);
                }
            } catch (IOException e) {
                state = LoadState.FAILED;
                throw e;
            } catch (JSONException | RuntimeException e) {
                state = LoadState.FAILED;
                throw new IOException(filename + " is not a saved playlist", e);
            }
            finish();
            return loadedPlaylist;
        }

        /**
         * Writes the list given to the constructor, stamped with the time now.
         */
        public void save(Context context, String filename) throws IOException {
            state = LoadState.RUNNING;
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                JSONObject json = new JSONObject();
                json.put("id", playlist.id);
                json.put("title", playlist.title);
                json.put("folder", playlist.folder);
                json.put("ownerClass", playlist.ownerClass);
                json.put("shuffleMode", playlist.shuffleMode.name());
                json.put("repeatMode", playlist.repeatMode.name());
                json.put("currentIndex", playlist.currentIndex);
                JSONArray order = new JSONArray();
                for (int index : playlist.order) {
                    order.put(index);
                }
                json.put("order", order);
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    JSONObject track = new JSONObject();
                    track.put("title", item.title);
                    track.put("description", item.description);
                    track.put("uri", item.uri);
                    track.put("source", item.source.name());
                    track.put("artist", item.artist);
                    track.put("album", item.album);
                    track.put("year", item.year);
                    tracks.put(track);
                }
                json.put("tracks", tracks);
                // Written by hand so that the timestamp comes first, where open reads it.
                String text = "{\"timestamp\":" + System.currentTimeMillis() + ",\"playlist\":" + json + "}";
                out.write(text.getBytes("UTF-8"));
            } catch (IOException e) {
                state = LoadState.FAILED;
                throw e;
            } catch (JSONException e) {
                state = LoadState.FAILED;
                throw new IOException(e);
            }
            state = LoadState.FINISHED;
        }

        // Marks a read as running, unless it was cancelled before it began.
        private boolean start() {
            while (true) {
                LoadState currentState = state;
                if (currentState == LoadState.CANCELLED) {
                    return false;
                }
                if (STATE.compareAndSet(this, currentState, LoadState.RUNNING)) {
                    return true;
                }
            }
        }

        private void finish() {
            STATE.compareAndSet(this, LoadState.RUNNING, LoadState.FINISHED);
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }
    }
}
