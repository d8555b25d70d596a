/*
 * Dismisses the video delete confirmation when the user picks No; the adapter argument is ignored.
 */
package app.media.gallery;

import android.content.DialogInterface;

public class VideoCancelDialogListener implements DialogInterface.OnClickListener {
    public VideoCancelDialogListener(VideoAdapter videoAdapter) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
