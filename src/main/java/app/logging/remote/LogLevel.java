/*
 * Each level carries the exact text written into an entry, and INFO is the only level.
 */
package app.logging.remote;

/** The level a remote log entry carries. */
public enum LogLevel {
    INFO("INFO");

    private final String levelName;

    LogLevel(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() {
        return levelName;
    }
}
