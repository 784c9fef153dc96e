package com.mivorio.dev625086.app643414;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * A track-info lookup that runs in the background: the tags of a track file (FileInfoTask for a
 * device file or URL, AssetTrackInfoTask for a packaged asset) or the status of a live stream
 * (StreamInfoTask). A screen keeps the running lookup in a field of this type and cancels it when
 * the wait dialog is cancelled; a cancelled lookup does not call back. Results arrive on the main
 * thread.
 *
 * One name each, where the screens use several: the field type is TrackInfoTask
 * (ShoutcastTrackInfoTask, AudioItemStreamMetadataTask), and the tag result goes to
 * Listener.onTrackInfo(TrackInfo) (CompletionHandler.entryProcessed and the other tag listeners).
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /**
     * Gets the tags that a file lookup read, or null when the file could not be read.
     */
    public interface Listener {
        void onTrackInfo(TrackInfo info);
    }

    /**
     * The tags of the retriever's data source; a tag the file does not hold stays null.
     */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        TrackInfo info = new TrackInfo();
        info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        info.track = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
        return info;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        }
        catch (IOException e) {
            // nothing is left to free
        }
    }
}
