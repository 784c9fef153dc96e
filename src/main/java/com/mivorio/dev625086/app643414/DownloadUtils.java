package com.mivorio.dev625086.app643414;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads a URL into a file.
 */
final class DownloadUtils {

    interface ProgressListener {
        /**
         * Bytes between two progress reports.
         */
        int getChunkSize();

        void setTotalBytes(long totalBytes);

        /**
         * Returns true to cancel the download.
         */
        boolean onProgress(long progressBytes);
    }

    private static final int TIMEOUT_MS = 30000;

    private DownloadUtils() {
    }

    /**
     * Writes the content of fromUri to file. The content goes to file's path plus ".part" first and
     * replaces file only when it is complete, so a cancelled or failed download leaves no file
     * behind. An HTTP status other than 2xx, or a content type listed in unacceptableMimeTypes,
     * throws an IOException. The listener learns the length, then the bytes done every chunk
     * and once at the end; a cancel returns without error and without the file.
     */
    static void downloadToFile(String fromUri, File file, String acceptHeader,
                               Collection<String> unacceptableMimeTypes, ProgressListener listener) throws IOException {
        URLConnection connection = new URL(fromUri).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (acceptHeader != null)
            connection.setRequestProperty("Accept", acceptHeader);
        try {
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                int status = http.getResponseCode();
                if (status / 100 != 2)
                    throw new IOException("HTTP " + status + " " + http.getResponseMessage() + ": " + fromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType))
                    throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
            }
            if (listener != null)
                listener.setTotalBytes(connection.getContentLength());

            File part = new File(file.getPath() + ".part");
            boolean cancelled = false;
            long done = 0;
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    long nextReport = listener != null ? listener.getChunkSize() : Long.MAX_VALUE;
                    int count;
                    while (!cancelled && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        done += count;
                        if (done >= nextReport) {
                            nextReport = done + listener.getChunkSize();
                            cancelled = listener.onProgress(done);
                        }
                    }
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                part.delete();
                throw e;
            } finally {
                in.close();
            }
            if (!cancelled && listener != null)
                cancelled = listener.onProgress(done);
            if (cancelled) {
                part.delete();
                return;
            }
            if ((file.exists() && !file.delete()) || !part.renameTo(file)) {
                part.delete();
                throw new IOException("Unable to write " + file);
            }
        } finally {
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        }
    }
}
