package com.dornerex.downloader;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import java.io.File;

import app.ui.util.SystemBars;
import androidx.appcompat.app.AppCompatActivity;
import u3cd4.u2184.u7e9.u7e9;

public class VideoPlayerActivity extends AppCompatActivity implements u7e9 {

    public EasyVideoPlayer videoPlayer;
    public boolean          isPrepared = false;


    /**
     * Closes the activity directly without calling the superclass handler.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(2131558444);
        SystemBars.setColor(this, 1073741824);
        SystemBars.applyStyle(this);


        videoPlayer = findViewById(2131362239);
        // The "VideoPath" extra must be present, because a null path makes the File constructor
        // throw NullPointerException.
        videoPlayer.setSource(Uri.fromFile(new File(this.getIntent().getStringExtra("VideoPath"))));
        // Reset the underlying media player before starting
        MediaPlayer mediaPlayer = videoPlayer.ӕ;
        if (mediaPlayer != null) {
            videoPlayer.ᢑ = false;
            mediaPlayer.reset();
            videoPlayer.ᢑ = false;
        }
        videoPlayer.ℬ();
        videoPlayer.setCallback(this);


    }

    @Override public void onPause() {
        super.onPause();
        videoPlayer.ᡰ();

    }


}
