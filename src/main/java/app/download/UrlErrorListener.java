/*
 * Handles a failed post lookup: it closes the spinner and shows a retry toast. The fragment
 * argument is not kept.
 */
package app.download;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UrlErrorListener implements Response.ErrorListener {
    public final ProgressDialog dialog;

    public UrlErrorListener(DownloadFragment downloadFragment, ProgressDialog progressDialog) {
        this.dialog = progressDialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Dismissing first frees the screen, since the dialog was made non-cancellable and nothing
        // else closes it on failure.
        dialog.dismiss();
        // The toast takes its context from the dialog, so it needs no fragment reference.
        Toast.makeText(dialog.getContext(), "Problem to check URL..!! Please try again.", Toast.LENGTH_SHORT).show();
    }
}
