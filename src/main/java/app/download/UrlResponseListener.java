package app.download;

import android.app.ProgressDialog;

import u3cd4.u3e41.u15fd.u4d5;

/**
 * Keeps the fragment and the non-cancelable dialog opened in startDownload for the response.
 */
public class UrlResponseListener implements u4d5.u41ef<String> {

    public final DownloadFragment fragment;
    public final ProgressDialog dialog;

    public UrlResponseListener(DownloadFragment fragment, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.dialog = progressDialog;
    }

}
