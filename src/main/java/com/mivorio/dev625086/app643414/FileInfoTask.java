package com.mivorio.dev625086.app643414;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track file on the device, or of a remote file by its http(s) URL, and hands
 * them to the listener: null when the file cannot be read. UrlTrackInfoTask is this class under
 * another name.
 */
public class FileInfoTask extends TrackInfoTask<String, TrackInfo> {
    private final Listener listener;

    public FileInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... paths) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String path = paths[0];
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            }
            else {
                retriever.setDataSource(path);
            }
            return readTags(retriever);
        }
        catch (RuntimeException e) {
            // no such file, or not one the retriever can read
            return null;
        }
        finally {
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
