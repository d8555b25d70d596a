/*
 * Handles the delete control on an image row by asking the user to confirm before anything is
 * removed.
 */
package app.media.gallery;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.logging.clicks.ClickLogger;

import java.io.File;

public class ImageDeleteClickListener implements View.OnClickListener {
    public final ImageAdapter imageAdapter;
    public final int position;

    public ImageDeleteClickListener(ImageAdapter imageAdapter, int position) {
        this.imageAdapter = imageAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ClickLogger.log("linearDelete: ", view, "linearDelete: ");
        // The File is built from the path now, so the confirm step deletes this path even if the
        // list changes while the dialog is open.
        File file = new File(imageAdapter.imagePaths.get(position));
        // Ask for confirmation before deleting the image
        AlertDialog.Builder builder = new AlertDialog.Builder(imageAdapter.context);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete?");
        // Only Yes goes on to delete. It receives both the file and the position so it can remove
        // the file on disk and the matching list entry.
        builder.setPositiveButton("Yes", new ImageDeleteListener(imageAdapter, file, position));
        builder.setNegativeButton("No", new ImageCancelDialogListener(imageAdapter));
        builder.create().show();
    }
}
