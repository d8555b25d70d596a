/*
 * Accepts files by name ending only, ".3gp" or ".mp4"; the constructor ignores its argument.
 */
package app.download;

import java.io.File;
import java.io.FilenameFilter;

public class VideoFileFilter implements FilenameFilter {
    public VideoFileFilter(VideoGalleryFragment videoGalleryFragment) {
    }

    @Override
    public boolean accept(File file, String fileName) {
        // endsWith is case-sensitive, so "clip.mp4" passes and "clip.MP4" does not.
        return (fileName.endsWith(".3gp") || fileName.endsWith(".mp4"));
    }
}
