package app.download;

import android.app.ProgressDialog;

import u3cd4.u3e41.u15fd.u4d5;

/**
 * Keeps the non-cancelable dialog from startDownload. The fragment argument is not stored.
 */
public class UrlErrorListener implements u4d5.u7e9 {
    public final ProgressDialog dialog;

    public UrlErrorListener(DownloadFragment downloadFragment, ProgressDialog progressDialog) {
        this.dialog = progressDialog;
    }

}
