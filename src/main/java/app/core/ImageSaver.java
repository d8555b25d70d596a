/*
 * Takes one of two paths by API level. From Android 10 on, the MediaStore entry is inserted first
 * with RELATIVE_PATH and the PNG is streamed into its URI. Below that, the file is written into
 * the public directory and then registered with a DATA path. An IOException is rethrown unchecked.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a bitmap as a PNG into the shared images collection, in the given directory (e.g.
 * Pictures) under the given file name. A failure is thrown on to the caller.
 */
public final class ImageSaver {

    private ImageSaver() {}

    public static void save(ContentResolver resolver, Bitmap bitmap, String directory, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, directory);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                // Below Android 10 the file is written directly, then listed in the collection.
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                // mkdirs returns false when the directory already exists, so its result is not
                // checked. A folder that cannot be made shows up as an IOException when the stream
                // opens.
                dir.mkdirs();
                File file = new File(dir, fileName);
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                // The row is inserted only after the file is fully written, so the collection
                // never lists a half-written file.
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (IOException e) {
            // Callers get a RuntimeException that wraps the IOException, so no checked exception
            // reaches them.
            throw new RuntimeException(e);
        }
    }
}
