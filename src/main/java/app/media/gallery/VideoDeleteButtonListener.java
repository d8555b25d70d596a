/*
 * Handles the delete control on a video row by showing a Yes/No confirmation before anything is
 * removed.
 */
package app.media.gallery;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.logging.clicks.ClickLogger;
import app.media.MediaFile;

import java.io.File;

public class VideoDeleteButtonListener implements View.OnClickListener {
    public final VideoAdapter videoAdapter;
    public final MediaFile video;
    public final int position;

    public VideoDeleteButtonListener(VideoAdapter videoAdapter, MediaFile video, int position) {
        this.videoAdapter = videoAdapter;
        this.video = video;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ClickLogger.log("linearDownload: ", view, "linearDownload");
        // The file comes from the MediaFile captured at bind time, so the dialog deletes that file
        // whatever happens to the list meanwhile.
        File file = video.file;
        // Ask for confirmation before deleting the video
        AlertDialog.Builder builder = new AlertDialog.Builder(videoAdapter.context);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete?");
        // Yes passes on the file and the row index, so the confirm step can delete from disk and
        // then drop the same index from videos.
        builder.setPositiveButton("Yes", new VideoDeleteConfirmListener(videoAdapter, file, position));
        builder.setNegativeButton("No", new VideoCancelDialogListener(videoAdapter));
        builder.create().show();
    }
}
