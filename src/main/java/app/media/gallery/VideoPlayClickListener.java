/*
 * Starts the in-app video player for one entry, passing its absolute file path under the VideoPath
 * extra.
 */
package app.media.gallery;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.core.logging.clicks.ClickLogger;
import app.media.MediaFile;

import com.dornerex.downloader.VideoPlayerActivity;

public class VideoPlayClickListener implements View.OnClickListener {
    public final VideoAdapter videoAdapter;
    public final MediaFile video;

    public VideoPlayClickListener(VideoAdapter videoAdapter, MediaFile video) {
        this.videoAdapter = videoAdapter;
        this.video = video;
    }

    @Override
    public void onClick(View view) {
        ClickLogger.log("imgThumbnail: ", view, "imgThumbnail");
        // If building the intent or startActivity throws, the user sees a toast instead of a
        // crash; the click log above runs in either case.
        try {
            Intent intent = new Intent(videoAdapter.context, VideoPlayerActivity.class);
            intent.putExtra("VideoPath", video.file.getAbsolutePath());
            videoAdapter.context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(videoAdapter.context, "Please install default video player app.", Toast.LENGTH_SHORT).show();
        }
    }
}
