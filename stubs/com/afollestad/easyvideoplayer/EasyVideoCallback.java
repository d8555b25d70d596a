/*
 * Events default to no-ops here; the library's interface leaves every callback abstract.
 */
package com.afollestad.easyvideoplayer;

/**
 * Stand-in for EasyVideoPlayer's callback interface (com.afollestad:easyvideoplayer, which no
 * registry serves): the events {@link EasyVideoPlayer} reports, each a no-op unless overridden.
 */
public interface EasyVideoCallback {

    default void onPrepared(EasyVideoPlayer player) {}

    default void onStarted(EasyVideoPlayer player) {}

    default void onPaused(EasyVideoPlayer player) {}

    default void onCompletion(EasyVideoPlayer player) {}

    default void onError(EasyVideoPlayer player, Exception e) {}
}
