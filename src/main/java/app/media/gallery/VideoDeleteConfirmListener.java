/*
 * Deletes one confirmed video file, then updates the adapter's videos list and the empty-state
 * views. The dialog is closed before any file work begins. Only a successful delete removes the
 * entry at the captured position, redraws the adapter and chooses between emptyLayout and
 * recyclerView. Both a false result and any exception end in the same retry toast, with the list
 * unchanged.
 */
package app.media.gallery;

import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class VideoDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final VideoAdapter videoAdapter;
    public final File file;
    public final int position;

    public VideoDeleteConfirmListener(VideoAdapter videoAdapter, File file, int position) {
        this.videoAdapter = videoAdapter;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("deleteImage", "deleteImage: " + which);
        dialog.dismiss();
        try {
            // java.nio.file is only available from API 26; older versions delete through File
            boolean delete = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path path = Paths.get(file.getAbsolutePath());
                // Files.delete throws if the file is missing or can't be removed; the user is then
                // told below
                Files.delete(path);
                // Getting here means Files.delete did not throw, which is how it reports success.
                delete = true;
            } else {
                // On older versions a failed delete returns false instead of throwing, so it
                // reaches the retry toast through the else branch.
                delete = file.delete();
            }
            if (delete) {
                Toast.makeText(videoAdapter.context, "Video has been deleted successfully..!!", Toast.LENGTH_SHORT).show();
                // Removal follows the disk delete, never precedes it. For example, with one video
                // at position 0 the list becomes empty, so emptyLayout is shown and recyclerView
                // is hidden.
                videoAdapter.videos.remove(position);
                // The visible rows are rebound, so their delete listeners get fresh indexes that
                // match the shortened list.
                videoAdapter.notifyDataSetChanged();
                if (videoAdapter.videos.isEmpty()) {
                    videoAdapter.emptyLayout.setVisibility(View.VISIBLE);
                    videoAdapter.recyclerView.setVisibility(View.GONE);
                } else {
                    videoAdapter.emptyLayout.setVisibility(View.GONE);
                    videoAdapter.recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(videoAdapter.context, "Problem to delete file..!! Please try again.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("onClicksssss: ", "onClickssss: ", e);
            Toast.makeText(videoAdapter.context, "Problem to delete file..!! Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
