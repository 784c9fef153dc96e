package com.mivorio.dev625086.app643414;

/**
 * The playing service, in its first part: the playback state a Playlist records, and the two
 * hooks the playlist managers call from their worker threads. It is not an android Service yet;
 * the part that plays builds on the static playlist below.
 *
 * The managers' names for the hooks (playlistLoaded, notifyPlaylistLoaded, a static setPlaylist,
 * activateItems; playlistExpanded, notifyPlaylistExpanded, updatePlaylist) point at
 * onPlaylistLoaded and onPlaylistExpanded. The static setPlaylist cannot stay: the screens call an
 * instance setPlaylist with the same signature (gaps C10).
 */
public class AudioService {

    public enum PlaybackState {
        Stopped, Preparing, Playing, Paused
    }

    /**
     * The service's playlist. The managers' hooks run on their worker threads, so every access
     * holds the class lock.
     */
    static Playlist playlist;

    /**
     * A manager has read a fresh playlist from its saved file. A service without tracks takes it,
     * so a play request that waited for this load finds its list. A service that already has a
     * list keeps it: the screen hands a reloaded copy over itself, carrying the current track
     * across.
     */
    public static synchronized void onPlaylistLoaded(Playlist loaded) {
        keepInStep(loaded);
    }

    /**
     * A manager has expanded a playlist. It passes the list as it was before the expansion, and
     * the screen hands the expanded copy over. As with a load, only a service without tracks takes
     * the list it is given.
     */
    public static synchronized void onPlaylistExpanded(Playlist source) {
        keepInStep(source);
    }

    private static void keepInStep(Playlist p) {
        if (p != null && (playlist == null || playlist.size() == 0)) {
            playlist = p;
        }
    }
}
