/*
 * Plain static settings with no defaults. LogTask reads sender when it runs, and LogSender posts
 * to url.
 */
package app.logging.remote;

import java.util.concurrent.ExecutorService;

/** The remote log's settings: where entries go, who sends them, and the thread that does. */
public final class RemoteLog {
    public static String url;
    public static LogSender sender;
    public static ExecutorService executor;

    private RemoteLog() {}
}
