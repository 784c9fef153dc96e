/*
 * Tests the audio cache service end to end under Robolectric: each test connects a service, sends
 * it intents and then pumps the main looper, starting every service the code asks for, until a
 * condition holds. A local HTTP server on a free port serves a 3000-byte track, and /slow.mp3
 * holds back its second half until the release latch opens. The helpers share state: running keeps
 * one controller per service class and lastStartIds its latest start id, which lets workedThrough
 * tell when an IntentService has handled all its intents. stopAll unregisters both cache maps from
 * the static registry, so the next connect has to build them again.
 */
package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Drives AudioCacheService with the intents the screens send, and plays the system's part: every
 * service it starts is created and handed its intent, and IntentServices do their work on their
 * own worker threads. A local HTTP server serves the tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Prefix of the extra names that the service reads and its broadcasts carry.
     */
    private static final String EXTRA = "com.mivorio.dev625086.app643414.extra.";
    private static final byte[] TRACK = new byte[3000];

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened at most once per test, by the test itself or by tearDown, so a /slow.mp3 response
     * never stays blocked after its test ends.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Keyed by class name, so every later start of the same service reuses the instance created by
     * its first start.
     */
    private final Map<String,ServiceController<? extends Service>> running = new HashMap<>();
    private final Map<String,Integer> lastStartIds = new HashMap<>();
    /**
     * Status values in the order they were broadcast, with consecutive repeats kept once.
     */
    private final List<String> states = new ArrayList<>();
    private HttpServer server;
    private ServiceController<AudioCacheService> cacheController;
    /**
     * One counter for every startCommand in the test, both the cache service's and the started
     * services', so ids keep increasing across all of them.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // The cast wraps, so the pattern repeats every 256 bytes: index 300 holds 44.
        for (int i = 0; i < TRACK.length; ++i)
            TRACK[i] = (byte) i;
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor, so a response stalled on release does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean page = path.equals("/page.mp3");
            // Any path other than the three served ones gets a 404 with no body.
            if (!page && !path.equals("/track.mp3") && !path.equals("/slow.mp3")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // /page.mp3 sends the same bytes with an HTML content type, which the service is
            // expected to reject.
            exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "audio/mpeg");
            // The full 3000-byte length is declared up front, so a stalled response still looks
            // like an unfinished body.
            exchange.sendResponseHeaders(200, TRACK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 1500 bytes are flushed before any wait, so the downloader's temp file
                // appears while /slow.mp3 is held.
                out.write(TRACK, 0, TRACK.length / 2);
                out.flush();
                if (path.equals("/slow.mp3"))
                    release.await();
                out.write(TRACK, TRACK.length / 2, TRACK.length - TRACK.length / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(EXTRA + "STATUS");
                // If DOWNLOADING is broadcast twice in a row, states records it once.
                if (states.isEmpty() || !states.get(states.size() - 1).equals(state))
                    states.add(state);
            }
        }, category(new IntentFilter("com.mivorio.dev625086.app643414.AudioCache.broadcast.STATUS_CHANGE")));
    }

    @After
    public void tearDown() {
        // Opens the latch first so that a stalled response can finish before the server and the
        // services are stopped.
        release.countDown();
        server.stop(0);
        stopAll();
    }

    @Test
    public void downloadedTrackIsFoundAfterTheCacheMapIsReloaded() throws Exception {
        AudioCacheService service = connect();
        String uri = url("/track.mp3");
        send("DOWNLOAD", uri);
        // Writing the cache map file is taken as the sign that the download has completed.
        pump(() -> app.getFileStreamPath("audio_cache.dat").exists());
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), states);
        assertArrayEquals(TRACK, Files.readAllBytes(new File(service.getFilePath(uri)).toPath()));

        // restart drops the in-memory map, so the reloaded state can only come from
        // audio_cache.dat.
        AudioCacheService reloaded = restart(uri);
        assertTrue(reloaded.isCached(uri));
        assertEquals(CacheItem.CacheState.DOWNLOADED, reloaded.getItem(uri).state);
        assertArrayEquals(TRACK, Files.readAllBytes(new File(reloaded.getFilePath(uri)).toPath()));
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        AudioCacheService service = connect();
        String uri = url("/slow.mp3");
        send("DOWNLOAD", uri);
        // The temp path is read before anything is written, so the test can wait for the file to
        // appear.
        File part = new File(service.getTempPath(uri));
        // The part file exists once the first half has arrived; the server is still holding the
        // rest.
        pump(() -> part.exists());
        service.cancelDownload(uri);
        pump(() -> service.getItem(uri).state == CacheItem.CacheState.CANCELLED);
        // The cancel also reaches the downloader's queue, where it must not count as a request.
        File file = new File(service.getFilePath(uri));
        // Lets the stalled read finish, so the downloader gets to the cancel waiting in its queue.
        release.countDown();
        // Waits until the downloader has stopped itself at its last start id, meaning the download
        // and the cancel have both been handled.
        pump(() -> workedThrough(FileDownloader.class));
        assertFalse(part.exists());

        assertEquals(CacheItem.CacheState.CANCELLED, service.getItem(uri).state);
        assertFalse(service.isCached(uri));
        assertFalse(file.exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        AudioCacheService service = connect();
        String uri = url("/track.mp3");
        send("DOWNLOAD", uri);
        pump(() -> service.isCached(uri));
        File file = new File(service.getFilePath(uri));
        assertTrue(file.exists());
        // A track already in the cache is not fetched again.
        send("DOWNLOAD", uri);
        assertEquals(CacheItem.CacheState.READY, service.getItem(uri).state);
        // Nothing was queued for the second request, so no download started.
        assertNull(shadowOf(app).peekNextStartedService());

        send("DELETE", uri);
        pump(() -> !service.isCached(uri));
        assertFalse(file.exists());
        // The entry stays in the map in READY; only its file is removed.
        assertEquals(CacheItem.CacheState.READY, service.getItem(uri).state);
    }

    @Test
    public void refusedDownloadsLeaveNoNotification() throws Exception {
        AudioCacheService service = connect();
        String uri = url("/track.mp3");
        // A request with an empty address is refused.
        send("DOWNLOAD", "");
        send("DOWNLOAD", uri);
        pump(() -> service.isCached(uri));
        // The track is cached now, so this starts nothing either.
        send("DOWNLOAD", uri);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(R.id.audio_download_notification));
    }

    @Test
    public void rejectedResponsesEndInError() throws Exception {
        List<String> errors = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra(EXTRA + "ERROR_MESSAGE") != null)
                    errors.add(intent.getStringExtra(EXTRA + "FILE"));
            }
        }, category(new IntentFilter("com.mivorio.dev625086.app643414.AudioCache.broadcast.ERROR")));
        AudioCacheService service = connect();
        String page = url("/page.mp3");
        String missing = url("/missing.mp3");
        send("DOWNLOAD", page);
        send("DOWNLOAD", missing);
        // The HTML response and the 404 must each end in ERROR.
        pump(() -> service.getItem(page).state == CacheItem.CacheState.ERROR
                && service.getItem(missing).state == CacheItem.CacheState.ERROR);
        assertFalse(service.isCached(page) || service.isCached(missing));
        assertFalse(new File(service.getFilePath(page)).exists() || new File(service.getFilePath(missing)).exists());
        // Flushes the error broadcasts, which arrive on the main looper, before checking their
        // order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(page, missing), errors);
    }

    /**
     * A download request without extras is refused with an error; a cancel without them stops
     * whatever runs.
     */
    @Test
    public void requestsWithoutExtrasAreAnswered() {
        List<String> answers = new ArrayList<>();
        IntentFilter filter = category(new IntentFilter(FileDownloader.BROADCAST_ERROR));
        filter.addAction(FileDownloader.BROADCAST_CANCELLED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Keeps only the last segment of the action: an action ending in ".ERROR" is
                // recorded as "ERROR".
                answers.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class).create();
        // The empty download request is handled directly on the test thread.
        downloader.get().onHandleIntent(new Intent());
        // The cancel goes through startCommand, with start id 1.
        downloader.withIntent(new Intent(FileDownloader.ACTION_CANCEL)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ERROR", "CANCELLED"), answers);
    }

    @Test
    public void downloadFinishingAfterASwitchIsRecordedInItsOwnCacheFile() throws Exception {
        AudioCacheService service = connect();
        String uri = url("/slow.mp3");
        send("DOWNLOAD", uri);
        // DOWNLOADING means the first half has arrived and the server is holding the rest.
        pump(() -> service.getItem(uri).state == CacheItem.CacheState.DOWNLOADING);
        // Another screen connects with its own cache file; the first one is saved on the way.
        service.selectFile("other_cache.dat");
        pump(() -> app.getFileStreamPath("audio_cache.dat").exists());
        release.countDown();
        // Lets the download finish; it is no longer pending, yet the current map, now
        // other_cache.dat, does not record it as downloaded.
        pump(() -> !service.isPending(uri));
        assertFalse(service.isDownloaded(uri));

        // Reloading audio_cache.dat shows that the finished download was recorded in the map it
        // started under.
        AudioCacheService reloaded = restart(uri);
        assertTrue(reloaded.isCached(uri));
        assertTrue(new File(reloaded.getFilePath(uri)).exists());
    }

    @Test
    public void mapEvictsLeastRecentlyUsedEntriesWithTheirFiles() throws Exception {
        List<String> deleted = new ArrayList<>();
        // Capacity 2; the listener records the evicted key and appends " failed" when the delete
        // did not succeed.
        AudioCacheMap map = new AudioCacheMap(2, (key, path, success) -> deleted.add(key + (success ? "" : " failed")));
        map.setState("a", CacheItem.CacheState.DOWNLOADED);
        map.setState("b", CacheItem.CacheState.DOWNLOADED);
        File a = new File(map.getFilePath("a"));
        a.getParentFile().mkdirs();
        assertTrue(a.createNewFile());
        // Reading "a" makes it the most recently used, so the order becomes b, a. Adding c evicts
        // b, which has no file; adding d then evicts a and deletes its file.
        map.getItem("a");
        map.setState("c", CacheItem.CacheState.QUEUED);
        map.setState("d", CacheItem.CacheState.QUEUED);
        assertFalse(map.hasEntry("a") || map.hasEntry("b"));
        assertFalse(a.exists());
        // Only entries that had a file are reported.
        assertEquals(List.of("a"), deleted);
    }

    /** Creates the service and selects the shared cache file, as a screen does on connecting. */
    private AudioCacheService connect() {
        cacheController = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService service = cacheController.get();
        service.onBind(new Intent(app, AudioCacheService.class));
        service.selectFile("audio_cache.dat");
        // The cache service asks for the loader to be started; pump starts it, and the wait ends
        // once it is running.
        pump(() -> running.containsKey(AudioCacheLoader.class.getName()));
        return service;
    }

    /** A new process: the service is gone with its registry of maps, then a screen connects again. */
    private AudioCacheService restart(String uri) {
        stopAll();
        AudioCacheService service = connect();
        // The reloaded map reports the track as downloaded only after the loader has read
        // audio_cache.dat.
        pump(() -> service.isDownloaded(uri));
        return service;
    }

    private void stopAll() {
        if (cacheController != null)
            cacheController.destroy();
        for (ServiceController<? extends Service> controller : running.values())
            controller.destroy();
        running.clear();
        shadowOf(app).clearStartedServices();
        // Registering null under a name removes that name's map from the service's static
        // registry, which outlives the service instance.
        AudioCacheService.registerCacheMap("audio_cache.dat", null);
        AudioCacheService.registerCacheMap("other_cache.dat", null);
    }

    private void send(String action, String uri) {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action." + action, null, app, AudioCacheService.class);
        intent.putExtra(EXTRA + "FROM_URI", uri);
        // AUTOPLAY is false, so a finished download does not ask for playback.
        intent.putExtra(EXTRA + "AUTOPLAY", false);
        cacheController.withIntent(intent).startCommand(0, ++startId);
    }

    /** Runs the main looper and starts the services asked for until done holds. */
    private void pump(BooleanSupplier done) {
        // A 10-second deadline for the whole wait.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                // Every queued start is delivered before done is checked, because one start can
                // queue another.
                start(next);
                continue;
            }
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeps briefly so the worker threads and the server can make progress between
                // checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = running.get(name);
        if (controller == null) {
            try {
                // An IntentService created with its first intent; on startCommand it does the work
                // on its own worker thread.
                controller = Robolectric.buildService((Class<? extends IntentService>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            running.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
        // Records the id that the service passes to stopSelf once it has handled this intent.
        lastStartIds.put(name, startId);
    }

    /** True once the IntentService has handled every intent it was given. */
    private boolean workedThrough(Class<? extends IntentService> service) {
        // An IntentService calls stopSelf with each intent's start id after handling it; once the
        // recorded id equals the last id given, its queue is empty.
        return shadowOf(running.get(service.getName()).get()).getStopSelfId() == lastStartIds.get(service.getName());
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static IntentFilter category(IntentFilter filter) {
        // Adds the default category, so broadcasts sent with CATEGORY_DEFAULT still match the
        // filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }
}
