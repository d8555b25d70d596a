/*
 * Sends one JSON entry per call over a new HttpURLConnection. The shared instance field is
 * volatile, so a value set on one thread is seen by the others.
 */
package app.logging.remote;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts log entries to the log server. One instance serves the app. */
public final class LogClient {
    public static volatile LogClient instance;

    public final Context context;

    public LogClient(Context context) {
        this.context = context;
    }

    /** POSTs the JSON body to url and returns the HTTP status. */
    public int post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode waits for the reply. Non-2xx statuses are returned, not thrown, so
            // callers must check them.
            return connection.getResponseCode();
        } finally {
            // Runs even when writing or reading fails.
            connection.disconnect();
        }
    }
}
