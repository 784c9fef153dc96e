package com.mivorio.dev625086.app643414;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the audio screens, not app code: what the phone's system does for them.
 * Services the app starts are run (an IntentService's onHandleIntent at once on a new instance,
 * any other service's onStartCommand on its one instance), the audio and cache services are bound
 * to whoever asks, AsyncTasks run inline, the media store takes sounds, and MediaPlayer and
 * MediaMetadataRetriever know the sample tracks: 1.5 s long, tagged as their Vorbis comments are.
 */
final class AudioHost {
    static final String FOLDER = "Audioplayer_1588498648_280174a6ee";
    private static final String ACTION = "com.mivorio.dev625086.app643414.audio.action.";
    private static final Map<String, Integer> TAG_KEYS = Map.of("TITLE", MediaMetadataRetriever.METADATA_KEY_TITLE,
            "ARTIST", MediaMetadataRetriever.METADATA_KEY_ARTIST, "ALBUM", MediaMetadataRetriever.METADATA_KEY_ALBUM,
            "YEAR", MediaMetadataRetriever.METADATA_KEY_YEAR);

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<>();
    // Robolectric lists a bind among the started services; the system starts nothing for it.
    private final List<Intent> bindIntents = new ArrayList<>();
    private int startId;

    AudioHost() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A packaged track is known by its place in the app's package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Robolectric lists every asset path at the root.
        for (String path : app.getAssets().list("")) {
            if (path.endsWith(".ogg")) {
                try (AssetFileDescriptor file = app.getAssets().openFd(path)) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1500, 0));
                    for (Map.Entry<Integer, String> tag : tags(path).entrySet()) {
                        ShadowMediaMetadataRetriever.addMetadata("asset@" + file.getStartOffset(), tag.getKey(), tag.getValue());
                    }
                }
            }
        }
        // The phone's media store, where a track set as a sound is registered.
        Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, "media");
        bind(new Intent(ACTION + "START", null, app, AudioService.class));
        bind(new Intent(app, AudioCacheService.class));
    }

    /**
     * The Vorbis comments of a packaged Ogg track, by the retriever's keys. The comment packet is
     * "\3vorbis", the vendor string, a count, then each NAME=value, every length 4 bytes little-endian.
     */
    private Map<Integer, String> tags(String path) throws Exception {
        byte[] ogg;
        try (InputStream in = app.getAssets().open(path)) {
            ogg = in.readAllBytes();
        }
        ByteBuffer packet = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
        packet.position(new String(ogg, StandardCharsets.ISO_8859_1).indexOf("\3vorbis") + 7);
        packet.position(packet.position() + 4 + packet.getInt());
        Map<Integer, String> tags = new HashMap<>();
        for (int count = packet.getInt(); count > 0; count--) {
            byte[] comment = new byte[packet.getInt()];
            packet.get(comment);
            String[] tag = new String(comment, StandardCharsets.UTF_8).split("=", 2);
            Integer key = TAG_KEYS.get(tag[0]);
            if (key != null) {
                tags.put(key, tag[1]);
            }
        }
        return tags;
    }

    @SuppressWarnings("unchecked")
    <S extends Service> S service(Class<S> type) {
        return (S) services.computeIfAbsent(type, t -> Robolectric.buildService(type).create().get());
    }

    @SuppressWarnings("unchecked")
    private void bind(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service(type).onBind(intent));
        bindIntents.add(intent);
    }

    /**
     * Runs the main thread and what the app started until nothing is left to run.
     */
    void settle() throws Exception {
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedService();
            if (intent != null && bindIntents.stream().noneMatch(intent::filterEquals)) {
                deliver(intent);
            }
        } while (intent != null);
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        if (IntentService.class.isAssignableFrom(type)) {
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(controller.get(), intent);
            controller.destroy();
        }
        else {
            service(type).onStartCommand(intent, 0, ++startId);
        }
    }
}
