/*
 * Deletes one confirmed image file, then updates the adapter's list and the empty-state views. The
 * dialog is dismissed first. On success the entry at the captured position is removed and the
 * adapter is redrawn, and emptyLayout replaces the list when nothing remains. An exception or a
 * false result leaves the list untouched and shows a retry toast.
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

public class ImageDeleteListener implements DialogInterface.OnClickListener {
    public final ImageAdapter imageAdapter;
    public final File imageFile;
    public final int position;

    public ImageDeleteListener(ImageAdapter imageAdapter, File imageFile, int position) {
        this.imageAdapter = imageAdapter;
        this.imageFile = imageFile;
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
                Path path = Paths.get(imageFile.getAbsolutePath());
                // Files.delete throws if the file is missing or can't be removed; the user is then
                // told below
                Files.delete(path);
                // Reaching this line means Files.delete returned normally, which is the only way
                // it reports success.
                delete = true;
            } else {
                // File.delete reports failure by returning false rather than throwing, so both
                // branches end in the same flag.
                delete = imageFile.delete();
            }
            if (delete) {
                Toast.makeText(imageAdapter.context, "Image has been deleted successfully..!!", Toast.LENGTH_SHORT).show();
                // The list changes only after the disk delete succeeds, so a failed delete never
                // hides a file that still exists. With three paths and position 1, the list drops
                // to two, and the else branch below keeps the list visible.
                imageAdapter.imagePaths.remove(position);
                // notifyDataSetChanged rebinds the visible rows, so the rows that remain get
                // listeners built with their new positions.
                imageAdapter.notifyDataSetChanged();
                if (imageAdapter.imagePaths.isEmpty()) {
                    imageAdapter.emptyLayout.setVisibility(View.VISIBLE);
                    imageAdapter.recyclerView.setVisibility(View.GONE);
                } else {
                    imageAdapter.emptyLayout.setVisibility(View.GONE);
                    imageAdapter.recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(imageAdapter.context, "Problem to delete file..!! Please try again.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("onClicksssss: ", "onClickssss: ", e);
            Toast.makeText(imageAdapter.context, "Problem to delete file..!! Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
