/*
 * Plays a local video file whose path comes in the "VideoPath" intent extra, using an
 * EasyVideoPlayer view from the layout. Playback starts in onCreate, the activity registers itself
 * as the player's callback, and playback is paused whenever the activity pauses.
 */
package com.dornerex.downloader;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import java.io.File;

import app.main.util.ActivityHelper;
import androidx.appcompat.app.AppCompatActivity;

public class VideoPlayerActivity extends AppCompatActivity implements EasyVideoCallback {

    public EasyVideoPlayer videoPlayer;
    public boolean          isPrepared = false;


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(2131558444);
        ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(this);


        videoPlayer = findViewById(2131362239);
        videoPlayer.setSource(Uri.fromFile(new File(this.getIntent().getStringExtra("VideoPath"))));
        // Reset the underlying media player before starting
        videoPlayer.reset();
        videoPlayer.start();
        videoPlayer.setCallback(this);


    }

    @Override public void onPause() {
        super.onPause();
        // Pausing here stops playback when another screen covers this one or the app goes to the
        // background.
        videoPlayer.pause();

    }


}
