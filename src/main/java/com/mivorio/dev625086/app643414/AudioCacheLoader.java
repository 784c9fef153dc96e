package com.mivorio.dev625086.app643414;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Reads a cache file from the app's private files into a new AudioCacheMap, registers it with
 * AudioCacheService under the file's name and replies LOADED, FILE_NOT_FOUND or ERROR. Each reply
 * carries the request's FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FILENAME");
        String action = AudioCacheService.AudioCacheLoaderReceiver.ACTION_ERROR;
        if (filename != null && filename.length() > 0) {
            File file = getFileStreamPath(filename);
            if (!file.exists()) {
                action = AudioCacheService.AudioCacheLoaderReceiver.ACTION_FILE_NOT_FOUND;
            } else {
                try {
                    AudioCacheService.registerCacheMap(filename, AudioCacheMap.readFrom(file));
                    action = AudioCacheService.AudioCacheLoaderReceiver.ACTION_LOADED;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FILENAME", filename);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.mivorio.dev625086.app643414.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
