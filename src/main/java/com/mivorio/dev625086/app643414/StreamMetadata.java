package com.mivorio.dev625086.app643414;

/**
 * What a live stream's server reports about it: listener counts, bit rate, whether it is on the
 * air, and the song now playing. The screens show it in the track-info dialog.
 *
 * One name each: the online flag is online (also spelled onlineFlag, status, streamStatus; any
 * non-zero value reads as online), the unique listener count is uniqueListeners (also
 * totalListeners), and the text is getSongTitle() (also getTitle, getStationName, getCurrentSong,
 * getStreamName, getStreamTitle, getTrackText, nowPlaying). ShoutcastInfo and ShoutcastTrackInfo
 * are this class under other names.
 *
 * empty() means "no metadata". Callers compare it by reference, so it is one shared instance, and
 * none() and unavailable() point at it.
 */
public class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata("");

    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;
    public int online;
    private final String songTitle;

    public StreamMetadata(String songTitle) {
        this.songTitle = songTitle != null ? songTitle : "";
    }

    public static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * Never null; callers test its length.
     */
    public String getSongTitle() {
        return songTitle;
    }
}
