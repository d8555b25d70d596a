/*
 * Unlike the library, which draws its own controls over a TextureView, playback here uses a
 * framework VideoView with the stock MediaController.
 */
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Stand-in for EasyVideoPlayer (com.afollestad:easyvideoplayer, which no registry serves): a
 * framework VideoView with a MediaController, with only the members the app calls. The VideoView
 * holds a start back until the source is prepared.
 */
public class EasyVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private EasyVideoCallback callback = new EasyVideoCallback() {};
    private Uri source;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));
        MediaController controller = new MediaController(context);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(mp -> callback.onPrepared(this));
        videoView.setOnCompletionListener(mp -> callback.onCompletion(this));
        videoView.setOnErrorListener((mp, what, extra) -> {
            callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
            return true;
        });
    }

    public void setSource(Uri source) {
        this.source = source;
        videoView.setVideoURI(source);
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void start() {
        videoView.start();
        callback.onStarted(this);
    }

    public void pause() {
        videoView.pause();
        callback.onPaused(this);
    }

    /** Stops playback and loads the source again from its start. */
    public void reset() {
        videoView.stopPlayback();
        if (source != null) videoView.setVideoURI(source);
    }
}
