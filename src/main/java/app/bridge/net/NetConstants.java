/*
 * One shared constant: the media type put on the request bodies the bridge sends for the page.
 */
package app.bridge.net;

import okhttp3.MediaType;

/** Constants of the web bridge's HTTP proxy. */
public final class NetConstants {
    /** The type of the bodies the page has the app send. */
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private NetConstants() {}
}
