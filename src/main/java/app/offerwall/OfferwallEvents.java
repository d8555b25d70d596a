/*
 * Callbacks a wrapper fires when its wall closes or has content, passing its network name.
 */
package app.offerwall;

public interface OfferwallEvents {
    void onClosed();
    void onAvailable(String network);
}
