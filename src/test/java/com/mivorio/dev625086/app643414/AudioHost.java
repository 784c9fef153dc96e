package com.mivorio.dev625086.app643414;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the audio screens, not app code: what the phone's system does for them.
 * Services the app starts are run (an IntentService's onHandleIntent at once on a new instance,
 * any other service's onStartCommand on its one instance), the audio and cache services are bound
 * to whoever asks, AsyncTasks run inline, the media store takes sounds, and MediaPlayer and
 * MediaMetadataRetriever know the sample tracks of every screen: 1.5 s long, tagged as their Vorbis
 * comments are; the web's sample track cannot be read, as there is no network. It also opens the
 * screens as a user would, and closes them.
 */
final class AudioHost {
    static final String FOLDER = "Audioplayer_1588498648_280174a6ee";
    static final String REMOTE = "https://upload.wikimedia.org/wikipedia/commons/c/c8/Example.ogg";
    private static final String ACTION = "com.mivorio.dev625086.app643414.audio.action.";

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<>();
    // Robolectric lists a bind among the started services; the system starts nothing for it.
    private final List<Intent> bindIntents = new ArrayList<>();
    private int startId;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The screen opened last. */
    ActivityController<? extends Activity> controller;

    AudioHost() throws Exception {
        AudioService.playlist = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A packaged track is known by its place in the app's package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Robolectric lists every asset path at the root.
        for (String path : app.getAssets().list("")) {
            if (!path.endsWith(".ogg")) {
                continue;
            }
            try (AssetFileDescriptor file = app.getAssets().openFd(path); InputStream in = app.getAssets().open(path)) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1500, 0));
                Map<String, String> tags = vorbisComments(in.readAllBytes());
                String source = "asset@" + file.getStartOffset();
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, tags.get("TITLE"));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, tags.get("ARTIST"));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, tags.get("ALBUM"));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, tags.get("YEAR"));
            }
        }
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(REMOTE, new HashMap<String, String>()),
                new IllegalArgumentException("unreadable"));
        // The phone's media store, where a track set as a sound is registered.
        Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, "media");
        bind(new Intent(ACTION + "START", null, app, AudioService.class));
        bind(new Intent(app, AudioCacheService.class));
    }

    /**
     * The KEY=value comments of an Ogg Vorbis file: its comment header follows "\3vorbis" and holds
     * a vendor string, then a count of comments, each a little-endian length and the text.
     */
    private static Map<String, String> vorbisComments(byte[] ogg) {
        ByteBuffer in = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
        in.position(new String(ogg, StandardCharsets.ISO_8859_1).indexOf("\3vorbis") + 7);
        in.position(in.position() + 4 + in.getInt(in.position()));
        Map<String, String> comments = new HashMap<>();
        for (int count = in.getInt(); count > 0; count--) {
            byte[] comment = new byte[in.getInt()];
            in.get(comment);
            String[] pair = new String(comment, StandardCharsets.UTF_8).split("=", 2);
            comments.put(pair[0].toUpperCase(), pair[1]);
        }
        return comments;
    }

    @SuppressWarnings("unchecked")
    <S extends Service> S service(Class<S> type) {
        return (S) services.computeIfAbsent(type, t -> Robolectric.buildService(type).create().get());
    }

    /**
     * Closes the screens and ends the services: LocalBroadcastManager outlives a test, and a screen
     * or service left running would still take the next test's broadcasts.
     */
    void destroy() {
        close();
        services.values().forEach(Service::onDestroy);
    }

    /**
     * Stops and destroys the open screens, as the phone does to a screen that goes to the back.
     */
    void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /**
     * Taps the launcher's entry with that title and opens the screen it starts.
     */
    <A extends Activity> A openFromLauncher(String title) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < launcher.recycler.getChildCount(); i++) {
            if (title.contentEquals(((TextView) launcher.recycler.getChildAt(i)).getText())) {
                launcher.recycler.getChildAt(i).performClick();
            }
        }
        return open(shadowOf(launcher).getNextStartedActivityForResult().intent);
    }

    /**
     * Opens the screen an intent names and runs what it starts; it stays open until close().
     */
    @SuppressWarnings("unchecked")
    <A extends Activity> A open(Intent intent) throws Exception {
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        settle();
        return (A) controller.get();
    }

    static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler);
    }

    static View row(Activity screen, int index) {
        return list(screen).getChildAt(index);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Taps a row and lets its track play for a second.
     */
    void play(Activity screen, int index) throws Exception {
        row(screen, index).performClick();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Long-presses a row and picks the context menu entry with that title.
     */
    void contextMenu(Activity screen, int index, String entry) throws Exception {
        row(screen, index).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.clickOnItem(i);
            }
        }
        settle();
    }

    /**
     * Picks "Track info" on a row and returns the dialog the lookup leaves on top. Robolectric
     * prepares a managed dialog only when it creates it, so the info dialog (2) is then forgotten.
     */
    @SuppressWarnings("unchecked")
    <D extends Dialog> D trackInfo(Activity screen, int index) throws Exception {
        contextMenu(screen, index, "Track info");
        D info = (D) ShadowDialog.getLatestDialog();
        screen.removeDialog(2);
        return info;
    }

    /**
     * Leaves a screen's playlist saved as the app saves it: one live stream, "Radio", at that address.
     */
    void saveStream(String folder, String playlist, String uri) throws Exception {
        String saved = "{\"timestamp\":" + System.currentTimeMillis() + ",\"playlist\":{\"id\":\"" + folder + "/" + playlist
                + "\",\"folder\":\"" + folder + "\",\"shuffleMode\":\"SEQUENTIAL\",\"repeatMode\":\"OFF\",\"currentIndex\":-1,"
                + "\"order\":[0],\"tracks\":[{\"title\":\"Radio\",\"description\":\"Live\",\"uri\":\"" + uri + "\",\"source\":\"STREAM\"}]}}";
        Files.write(new File(app.getFilesDir(), folder + "_playlist.json").toPath(), saved.getBytes("UTF-8"));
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
