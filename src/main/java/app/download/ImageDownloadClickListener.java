/*
 * Starts an image download when the image option is tapped. It makes sure the folder for the
 * output file exists and names the file from the current millisecond time with a ".jpg" ending. It
 * then hands the fragment's imageUrl to a DownloadTask.
 */
package app.download;

import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Holds the DownloadFragment whose imageUrl and urlInput are read at click time, not when the
 * listener is created.
 */
public class ImageDownloadClickListener implements View.OnClickListener {
    public final DownloadFragment fragment;

    public ImageDownloadClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        File outputfile;

        File fullPathFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Insta/");
        if (!fullPathFile.exists()) {
            fullPathFile.getParentFile().mkdirs();
        }

        fullPathFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Insta/Image/");
        if (!fullPathFile.exists()) {
            fullPathFile.getParentFile().mkdirs();
        }

        // The output goes under ".Insta/.Image", the folder ImageGalleryFragment lists; a click at
        // time 1700 yields "1700.jpg" there.
        outputfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Insta/" + ".Image/" + System.currentTimeMillis() + ".jpg" + "/");
        if (!outputfile.exists()) {
            // mkdirs on the parent creates ".Insta/.Image" and any missing folders above it, so
            // the task has a folder to write into.
            outputfile.getParentFile().mkdirs();
        }

        // The task gets the activity, target file, a timestamp string, the "image" label and the
        // input field, and runs with the URL from the last lookup.
        DownloadTask downloadTask = new DownloadTask(fragment.getActivity(), outputfile, String.valueOf(System.currentTimeMillis()), "image", fragment.urlInput);
        downloadTask.execute(fragment.imageUrl);
    }
}
