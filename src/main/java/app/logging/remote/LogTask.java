/*
 * Reads RemoteLog.sender when the task runs, not when it is created, and drops the entry if no
 * sender is set by then.
 */
package app.logging.remote;

/** Sends one log entry (JSON) on RemoteLog's executor. */
public final class LogTask implements Runnable {
    public final String entry;

    public LogTask(String entry) {
        this.entry = entry;
    }

    @Override
    public void run() {
        LogSender sender = RemoteLog.sender;
        if (sender != null) sender.send(entry);
    }
}
