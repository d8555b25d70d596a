/*
 * Starts a video download when the video option is tapped. It makes sure the folder for the output
 * file exists and names the file from the current millisecond time with a ".mp4" ending. It then
 * hands the fragment's videoUrl to a DownloadTask.
 */
package app.download;

import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Holds the DownloadFragment whose videoUrl and urlInput are read at click time.
 */
public class VideoDownloadClickListener implements View.OnClickListener {
    public final DownloadFragment fragment;

    public VideoDownloadClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        File outputfile;

        File fullPathFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Insta/");
        if (!fullPathFile.exists()) {
            fullPathFile.getParentFile().mkdirs();
        }

        fullPathFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Insta/Video/");
        if (!fullPathFile.exists()) {
            fullPathFile.getParentFile().mkdirs();
        }

        // The output goes under ".Insta/.Video", the folder VideoGalleryFragment lists; a click at
        // time 1700 yields "1700.mp4".
        outputfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Insta/" + ".Video/" + System.currentTimeMillis() + ".mp4" + "/");
        if (!outputfile.exists()) {
            // mkdirs on the parent creates ".Insta/.Video" and any missing folders above it.
            outputfile.getParentFile().mkdirs();
        }

        // Same call shape as the image listener but with the "video" label and the video address
        // from the last lookup.
        DownloadTask downloadTask = new DownloadTask(fragment.getActivity(), outputfile, String.valueOf(System.currentTimeMillis()), "video", fragment.urlInput);
        downloadTask.execute(fragment.videoUrl);
    }
}
