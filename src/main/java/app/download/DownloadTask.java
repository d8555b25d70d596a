/*
 * Runs in three AsyncTask stages. onPreExecute shows a non-cancelable progress dialog on the UI
 * thread. doInBackground copies the URL's stream into outputFile. onPostExecute dismisses the
 * dialog, shows a toast with the outcome and, on success, clears the link field and switches
 * HomeActivity's pager. Only the first URL passed to execute is used, and stamp only labels the
 * error log.
 */
package app.download;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dornerex.downloader.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the link found by the post look-up into outputFile behind a progress dialog, then clears
 * the link field and shows the gallery of that kind ("image" or "video").
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {
    public final FragmentActivity activity;
    public final File outputFile;
    public final String stamp;
    public final String kind;
    public final EditText urlInput;
    public ProgressDialog progressDialog;

    public DownloadTask(FragmentActivity activity, File outputFile, String stamp, String kind, EditText urlInput) {
        this.activity = activity;
        this.outputFile = outputFile;
        this.stamp = stamp;
        this.kind = kind;
        this.urlInput = urlInput;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Downloading...");
        // The user cannot dismiss the dialog before onPostExecute does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * A null link (no look-up has succeeded yet) or any read or write error gives false.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        if (urls[0] == null) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Both streams close before disconnect runs in finally, whether the copy succeeds or
            // throws.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream. Any single
                // read may return fewer bytes than the buffer holds.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            return true;
        } catch (Exception e) {
            Log.e("DownloadTask", "download " + stamp, e);
            // Deletes a partly written file, so a failed download leaves no partial file behind.
            outputFile.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        progressDialog.dismiss();
        if (done) {
            Toast.makeText(activity, "Download completed successfully..!!", Toast.LENGTH_SHORT).show();
            urlInput.setText("");
            ((HomeActivity) activity).setupViewPager("video".equals(kind) ? 1 : 2);
        } else {
            Toast.makeText(activity, "Problem to download file..!! Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
