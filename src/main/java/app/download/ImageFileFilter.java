/*
 * accept looks only at the end of the name: for example, "photo.png" passes, while "photo.PNG" and
 * "photo.gif" do not.
 */
package app.download;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Keeps names ending in .jpg, .jpeg or .png. The match is case-sensitive, and the folder argument
 * is ignored.
 */
public class ImageFileFilter implements FilenameFilter {
    public ImageFileFilter(ImageGalleryFragment imageGalleryFragment) {
    }

    @Override
    public boolean accept(File file, String fileName) {
        return (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png"));
    }
}
