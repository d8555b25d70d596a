/*
 * Static fields with no defaults: each is null until assigned, and readers see the value set last.
 */
package app.logging.remote;

/** What every remote log entry says about the app; the web screen fills it once. */
public final class LogConfig {
    public static String bundleId;
    public static String appVersion;
    public static String userUuid;
    public static String appType;
    public static String env;

    private LogConfig() {}
}
