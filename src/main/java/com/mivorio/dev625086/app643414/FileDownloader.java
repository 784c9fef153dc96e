/*
 * Downloads one URL per queued start intent to a file or directory on the IntentService worker
 * thread, reporting each stage as a local broadcast. onHandleIntent reads the request extras and
 * calls download, which resolves the target file, holds a Wi-Fi lock and streams through
 * DownloadUtils with a DownloadProgressListener that broadcasts progress. A cancel intent is
 * handled in onStartCommand on the main thread, which sets the shared cancelled flag and the
 * listener's flag while the worker is still downloading; onDestroy does the same. Each broadcast
 * carries the extras of the request that caused it.
 */
package com.mivorio.dev625086.app643414;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Volatile because the main thread writes cancelled and reads fromUri and timestamp in
     * onStartCommand, while onHandleIntent writes them on the worker thread.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    private volatile boolean cancelled;

    LocalBroadcastManager localBroadcastManager;
    DownloadProgressListener progressListener;

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and any running listener, so an in-progress download learns of it
        // through onProgress.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        // onStartCommand has acted on a cancel already; queued here, it would report an error.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        // A missing timestamp reads as 0, which lets any cancel for the same URI match.
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final Collection<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Defaults to true, so only an explicit false keeps an existing file.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        final File file = download(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // Checked after download returns because a cancel can land at any point during it; a
        // cancelled run reports cancelled, not downloaded, even when a file came back.
        if (cancelled) {
            broadcastCancelled(fromUri, intent);
            return;
        }

        // A null file means download already broadcast an error, so nothing more is sent.
        if (file != null) {
            broadcastDownloaded(fromUri, file.getAbsolutePath(), intent);
        }
    }

    private File download(final String fromUri, final String toPath, final String acceptHeader, final Collection<String> unacceptableMimeTypes, final boolean overwrite, final Intent intent) {

        if (fromUri == null || toPath == null) {
            return null;
        }

        File file = new File(toPath);
        // A directory target gets a file name guessed from the URL; a URL ending in /a/report.pdf
        // gives report.pdf inside that directory.
        if (file.isDirectory()) {
            final String fileName = URLUtil.guessFileName(fromUri, null, null);
            if (fileName == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            file = new File(file, fileName);
        }

        // With overwrite off an existing file counts as done: no request is made, and
        // onHandleIntent still broadcasts it as downloaded.
        if (!overwrite && file.exists()) {
            return file;
        }

        final WifiManager wifiManager = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        final WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference-counted, so the single release in finally frees it however often
                // acquire ran.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException uoe) {
                    uoe.printStackTrace();
                }
            }

            final String destinationPath = file.getAbsolutePath();
            broadcastDownloading(fromUri, destinationPath, intent);
            // The listener gets a copy of the request intent so progress broadcasts carry the same
            // extras, and it is kept in a field so a cancel can flag it.
            progressListener = new DownloadProgressListener(fromUri, new Intent(intent));
            DownloadUtils.downloadToFile(fromUri, file, acceptHeader, unacceptableMimeTypes, progressListener);

            return file;

        } catch (final IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage(), intent);

        } finally {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Runs on the main thread before the intent is queued, so a cancel takes effect while
        // onHandleIntent is still busy with the current download.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_CANCEL)) {
            final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            final long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
            // Zero on either side means there is nothing to compare; otherwise an older cancel is
            // ignored: with a download started at 100, a cancel at 90 is dropped and one at 100 or
            // 120 applies.
            final boolean sameTimestamp = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;
            // A cancel without a URI stops whatever is running; one with a URI must name the
            // current download, and an empty URI matches nothing.
            if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && sameTimestamp)) {
                cancelled = true;
                if (progressListener != null) {
                    progressListener.cancelled = true;
                }
                // Reports under the running download's URI, since the cancel intent may carry
                // none.
                broadcastCancelled(this.fromUri, intent);
                stopSelf();
            }
        }

        // The cancel intent is still queued; onHandleIntent discards it when it arrives.
        return super.onStartCommand(intent, flags, startId);
    }

    final class DownloadProgressListener implements DownloadUtils.ProgressListener {

        private String fromUri;

        private long totalBytes;

        private Intent intent;
        boolean cancelled;

        DownloadProgressListener(final String fromUri, final Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        @Override
        public int getChunkSize() {
            // Five percent of the total, but never below 2 MiB: 100 MiB gives 5,242,880 bytes; 10
            // MiB gives 524,288, so 2,097,152 is used; before setTotalBytes the total is 0, giving
            // 2 MiB.
            return Math.max((int) (totalBytes * 0.05), 1024 * 1024 * 2);
        }

        @Override
        public void setTotalBytes(final long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public boolean onProgress(final long progressBytes) {

            if (!cancelled) {
                broadcastProgress(fromUri, progressBytes, totalBytes, intent);
            }

            // Returns true once cancelled, which is what DownloadUtils receives back; no progress
            // is broadcast after that.
            return cancelled;
        }
    }

    /**
     * Source extras are copied first so the request keys travel with the result, then FROM_URI is
     * overwritten and the message added.
     */
    private void broadcastError(final String fromUri, final String errorMessage, final Intent sourceIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent);
        }

        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent just before the transfer starts, with the resolved absolute path replacing the
     * requested TO_PATH.
     */
    private void broadcastDownloading(final String fromUri, final String toPath, final Intent sourceIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent.getExtras());
        }

        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloaded(final String fromUri, final String toPath, final Intent sourceIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent.getExtras());
        }

        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * totalBytes stays 0 until setTotalBytes is called.
     */
    private void broadcastProgress(final String fromUri, final long progressBytes, final long totalBytes, final Intent sourceIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent.getExtras());
        }

        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Called both from onStartCommand and after a cancelled download returns.
     */
    private void broadcastCancelled(final String fromUri, final Intent sourceIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            intent.putExtras(sourceIntent);
        }

        intent.putExtra(EXTRA_FROM_URI, fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Request keys read from the start intent.
     */
    public static final String EXTRA_FROM_URI = "com.mivorio.dev625086.app643414.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev625086.app643414.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev625086.app643414.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev625086.app643414.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev625086.app643414.extra.OVERWRITE";
    public static final String EXTRA_TIMESTAMP = "com.mivorio.dev625086.app643414.extra.TIMESTAMP";

    /**
     * Result keys added to outgoing broadcasts.
     */
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev625086.app643414.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev625086.app643414.extra.TOTAL_BYTES";

    public static final String BROADCAST_ERROR = "com.mivorio.dev625086.app643414.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev625086.app643414.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev625086.app643414.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_PROGRESS = "com.mivorio.dev625086.app643414.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev625086.app643414.FileDownloader.broadcast.CANCELLED";

    /**
     * Start-intent action that cancels the matching download instead of starting one.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev625086.app643414.FileDownloader.action.CANCEL";
}
