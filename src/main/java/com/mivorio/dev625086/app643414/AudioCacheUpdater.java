package com.mivorio.dev625086.app643414;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Records a finished download in a cache file that is not the active one: the entry KEY of the
 * file AUDIO_CACHE_FILENAME becomes a merged DOWNLOADED entry and the file is saved. The map comes
 * from AudioCacheService's registry, else from the file, else it is new. It replies SAVED or ERROR
 * with every extra of the request, the autoplay ones included. It is started as a foreground
 * service, so it shows a notification while it runs.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_notification, AudioCacheSaver.notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.KEY");
        String action = AudioCacheService.AudioCacheUpdaterReceiver.ACTION_ERROR;
        if ("com.mivorio.dev625086.app643414.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())
                && filename != null && filename.length() > 0 && key != null && key.length() > 0) {
            try {
                File file = getFileStreamPath(filename);
                AudioCacheMap map = AudioCacheService.getCacheMap(filename);
                if (map == null)
                    map = file.exists() ? AudioCacheMap.readFrom(file)
                            : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                map.setMerged(key, true);
                map.setState(key, CacheItem.CacheState.DOWNLOADED);
                map.writeTo(file);
                action = AudioCacheService.AudioCacheUpdaterReceiver.ACTION_SAVED;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
