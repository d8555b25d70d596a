/*
 * A static holder for one process-wide flag; it is never instantiated.
 */
package network.ssl;

/** Set once the default TLS context has been installed, so MyApplication does it only once. */
public final class SslSetup {
    public static boolean initialized;

    private SslSetup() {}
}
