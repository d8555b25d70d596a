/*
 * Orders File objects by last-modified time, oldest first; the constructor ignores its argument.
 */
package app.download;

import java.io.File;
import java.util.Comparator;

public class ImageAgeComparator implements Comparator {
    public ImageAgeComparator(ImageGalleryFragment imageGalleryFragment) {

    }

    @Override
    public int compare(Object o1, Object o2) {
        // The sign of the time difference gives -1, 0 or 1: times 1000 and 2500 give -1, so the
        // older file sorts first.
        return Long.signum(((File) o1).lastModified() - ((File) o2).lastModified());
    }
}
