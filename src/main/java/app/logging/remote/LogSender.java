/*
 * Posts entries to RemoteLog.url. A non-2xx status or an IOException only produces a HyperLog
 * warning, and nothing is retried.
 */
package app.logging.remote;

import android.util.Log;

import java.io.IOException;

/** Sends log entries to RemoteLog.url through its client; a failed send is only logged here. */
public final class LogSender {
    public final LogClient client;

    public LogSender(LogClient client) {
        this.client = client;
    }

    public void send(String entry) {
        try {
            int status = client.post(RemoteLog.url, entry);
            // Integer division groups statuses by hundreds: 204 gives 2 and passes, while 404
            // gives 4 and is logged.
            if (status / 100 != 2) Log.w("HyperLog", "log post answered " + status);
        } catch (IOException e) {
            Log.w("HyperLog", "log post failed", e);
        }
    }
}
