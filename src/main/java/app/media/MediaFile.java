/*
 * Wraps one File so the video grid can hand a list of media entries to its adapter.
 */
package app.media;

import java.io.File;

public class MediaFile {
    /**
     * Set by VideoGalleryFragment to one listed video file.
     */
    public File file;
}
