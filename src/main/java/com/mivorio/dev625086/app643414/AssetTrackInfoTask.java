package com.mivorio.dev625086.app643414;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track packaged with the app, opened by the screen as an asset file
 * descriptor, which is closed afterwards. The listener gets null when the asset cannot be read.
 * AssetInfoTask is this class under another name.
 */
public class AssetTrackInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final Listener listener;

    public AssetTrackInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... files) {
        AssetFileDescriptor file = files[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            return readTags(retriever);
        }
        catch (RuntimeException e) {
            return null;
        }
        finally {
            release(retriever);
            try {
                file.close();
            }
            catch (IOException e) {
                // already closed
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
