package com.tapjoy;

/** Stand-in for Tapjoy's TJSetUserIDListener (see Tapjoy). */
public interface TJSetUserIDListener {
    void onSetUserIDSuccess();

    void onSetUserIDFailure(String error);
}
