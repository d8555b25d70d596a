/*
 * Dismisses the image delete confirmation when the user picks No; the adapter argument is not
 * kept.
 */
package app.media.gallery;

import android.content.DialogInterface;

public class ImageCancelDialogListener implements DialogInterface.OnClickListener {
    public ImageCancelDialogListener(ImageAdapter imageAdapter) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
