package com.mivorio.dev625086.app643414;

import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream's server how the stream is doing. A SHOUTcast server reports it on the
 * status page /7.html of the stream's host and port, as one line of HTML-wrapped text:
 * currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle.
 * The listener gets the parsed values, or StreamMetadata.empty() when the page cannot be read or
 * parsed.
 *
 * One name each, where the screens use several: StreamInfoTask (StreamMetadataTask,
 * ShoutcastInfoTask, URLInfoTask, IcyStreamMetaTask) and Listener.onStreamInfo(StreamMetadata)
 * (StreamMetadataTask.CompletionHandler.entryProcessed and the other stream listeners).
 */
public class StreamInfoTask extends TrackInfoTask<String, StreamMetadata> {

    public interface Listener {
        void onStreamInfo(StreamMetadata metadata);
    }

    private static final int TIMEOUT_MILLIS = 10000;
    private static final int MAX_CHARS = 4096;

    private final Listener listener;

    public StreamInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(urls[0]), "/7.html").openConnection();
            // The server sends the status page only to a browser; other clients get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return StreamMetadata.empty();
            }
            return parse(read(connection.getInputStream()));
        }
        catch (IOException | RuntimeException e) {
            return StreamMetadata.empty();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        listener.onStreamInfo(metadata);
    }

    private static String read(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(in, "UTF-8")) {
            char[] buffer = new char[1024];
            int count;
            while (text.length() < MAX_CHARS && (count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        }
        return text.toString();
    }

    /**
     * The song title is the last field, so it may hold commas of its own.
     */
    @SuppressWarnings("deprecation")
    private static StreamMetadata parse(String page) {
        String[] fields = Html.fromHtml(page).toString().trim().split(",", 7);
        if (fields.length < 7) {
            return StreamMetadata.empty();
        }
        StreamMetadata metadata = new StreamMetadata(fields[6].trim());
        metadata.currentListeners = Integer.parseInt(fields[0].trim());
        metadata.online = Integer.parseInt(fields[1].trim());
        metadata.peakListeners = Integer.parseInt(fields[2].trim());
        metadata.maxListeners = Integer.parseInt(fields[3].trim());
        metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
        metadata.bitrate = Integer.parseInt(fields[5].trim());
        return metadata;
    }
}
