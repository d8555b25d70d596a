/*
 * Offers one video file to other apps through the system share chooser as an mp4 stream.
 */
package app.media.gallery;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.media.MediaFile;

public class VideoShareListener implements View.OnClickListener {
    public final VideoAdapter videoAdapter;
    public final MediaFile video;

    public VideoShareListener(VideoAdapter videoAdapter, MediaFile video) {
        this.videoAdapter = videoAdapter;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        Log.d("linearShare", "linearShare: " + v);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        // The stream is a file Uri built straight from the file path. The chooser below makes the
        // user pick a target each time instead of using a default app.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video.file));
        videoAdapter.context.startActivity(Intent.createChooser(share, "share"));
    }
}
