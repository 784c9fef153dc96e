/*
 * Runs SetRingtoneService's onHandleIntent directly with an asset track, its asset folder and a
 * ringtone type. The test collects the local broadcast actions the service sends, then checks the
 * copied file, the media-store row and the system default URI. A ContentProvider registered under
 * the authority "media" records the inserted rows so that assertions can read them.
 */
package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SetRingtoneService started as the screens start it, with a track of the 280174a6ee playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Actions and extras share this prefix; the receiver strips it so results compare as short
     * names like "RINGTONE_SET".
     */
    private static final String PREFIX = "com.mivorio.dev625086.app643414.SetRingtoneService.";

    private final Application context = RuntimeEnvironment.getApplication();
    private MediaStoreProvider mediaStore;

    /**
     * The phone's media store as an app that targets API 28 sees it: an entry names its file by
     * path. (Robolectric's own fake is the scoped store of API 30 targets, which takes no paths.)
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows in insert order; the position of a row, counted from one, is the id that insert
         * hands back.
         */
        final List<ContentValues> entries = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            entries.add(values);
            return ContentUris.withAppendedId(uri, entries.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int count = entries.size();
            // Removes every row whose _data equals the first selection argument and returns how
            // many went, so args must hold at least one element.
            entries.removeIf(entry -> args[0].equals(entry.getAsString("_data")));
            return count - entries.size();
        }

        @Override
        public String getType(Uri uri) {
            return "audio/ogg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries and updates find nothing; the tests only exercise insert and delete.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private List<String> set(String file, int type) {
        // Registering a new provider on each call gives every test an empty row list.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        List<String> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        // An intent filter that names a category still matches broadcasts with no category, and
        // also matches ones carrying CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction().substring(PREFIX.length()));
            }
        }, filter);
        // Calls onHandleIntent on the test thread after create, so the service's work is done when
        // the call returns.
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(new Intent(context, SetRingtoneService.class)
                .putExtra(PREFIX + "AUDIO_ITEM", new AudioItem("Tone A", "", file, AudioItem.Source.ASSET))
                .putExtra(PREFIX + "AUDIO_FOLDER", "Audioplayer_1588498648_280174a6ee")
                .putExtra(PREFIX + "RINGTONE_TYPE", type));
        // LocalBroadcastManager delivers on the main looper; without idling it, received would
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return received;
    }

    @Test
    public void setsTheTrackAsTheNotificationSound() throws Exception {
        assertEquals(Arrays.asList("RINGTONE_SET"), set("tone_a.ogg", RingtoneManager.TYPE_NOTIFICATION));
        // The copy goes to the public Notifications directory under the asset's file name, and its
        // length must equal the asset's.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "tone_a.ogg");
        try (AssetFileDescriptor asset = context.getAssets().openFd("Audioplayer_1588498648_280174a6ee/tone_a.ogg")) {
            assertEquals(asset.getLength(), copy.length());
        }
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
        ContentValues entry = mediaStore.entries.get(0);
        assertEquals(copy.getPath(), entry.getAsString("_data"));
        // The row is flagged as a notification sound only, matching the type that was requested.
        assertTrue(entry.getAsBoolean("is_notification") && !entry.getAsBoolean("is_ringtone"));
        // Setting the notification sound leaves the ringtone default unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aMissingTrackIsAnError() {
        // An asset that isn't there produces only ERROR and sets no default.
        assertEquals(Arrays.asList("ERROR"), set("missing.ogg", RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }
}
