package com.mivorio.dev625086.app643414;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Sets a track as the phone's ringtone, notification sound or alarm (RINGTONE_TYPE, a
 * RingtoneManager type). It copies the track (AUDIO_ITEM; an asset under AUDIO_FOLDER, or a remote
 * file, from the audio cache when it holds a copy) to the shared Ringtones, Notifications or
 * Alarms folder, registers the copy with the media store as that kind of sound and makes it the
 * default. It replies RINGTONE_SET or ERROR by local broadcast.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "com.mivorio.dev625086.app643414.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String reply = "ERROR";
        try {
            File file = copy(item, folder, type);
            String name = file.getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1)));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // A copy set before is registered again, so its old entry goes first.
            ContentResolver resolver = getContentResolver();
            Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getPath()});
            Uri uri = resolver.insert(table, values);
            if (uri == null) {
                uri = resolver.insert(table, values);
            }
            if (uri == null) {
                throw new IOException("The media store did not take " + file);
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            reply = "RINGTONE_SET";
        } catch (IOException | RuntimeException e) {
            // Without the WRITE_SETTINGS grant, setting the default throws a SecurityException.
            Log.e("SetRingtoneService", "Unable to set " + (item != null ? item.uri : null), e);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(PREFIX + reply).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /**
     * Copies the track into the shared folder of the sound type, under its own file name.
     */
    private File copy(AudioItem item, String folder, int type) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir);
        }
        File file = new File(dir, Uri.parse(item.uri).getLastPathSegment());
        File cached = AudioService.cachedCopy(item);
        if (item.isRemote() && cached == null) {
            DownloadUtils.downloadToFile(item.uri, file, "audio/*", Collections.singletonList("text/html"), null);
            return file;
        }
        try (InputStream in = cached != null ? new FileInputStream(cached)
                : getAssets().open(folder != null && !folder.isEmpty() ? folder + "/" + item.uri : item.uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
        }
        return file;
    }
}
