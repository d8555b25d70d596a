package com.tapjoy;

/** Stand-in for Tapjoy's TJConnectListener (see Tapjoy). */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
