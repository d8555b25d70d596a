/*
 * Serves a single file, temp_photo.jpg in the app's internal files directory, for every URI it
 * receives, and opens it read-write; the URI only drives the MIME lookup and the not-found
 * message. onCreate makes sure the file exists. The query, insert, update and delete operations
 * only log and return null or 0.
 */
package com.dornerex.nine_cut;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class InternalStorageContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.dornerex.nine_cut/");

    /**
     * Keys are file suffixes, matched against the end of the URI string.
     */
    public static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
    }

    @Override
    public String getType(Uri uri) {
        String url = uri.toString();
        // Example: ".../temp_photo.jpeg" does not end with ".jpg" but matches ".jpeg", giving
        // image/jpeg; a ".png" URI matches neither and gets null.
        for (Map.Entry<String, String> entry : MIME_TYPES.entrySet()) {
            if (url.endsWith(entry.getKey())) {
                return MIME_TYPES.get(entry.getKey());
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d("delete: ", "delete: " + uri + selection + selectionArgs);
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("delete1: ", "delete1: " + uri + values);
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returns the result of createNewFile when the file was missing, true when it already
        // existed, and false if any step throws; listeners of CONTENT_URI are notified before the
        // file is created.
        try {
            File newFile = new File(getContext().getFilesDir(), "temp_photo.jpg");
            if (!newFile.exists()) {
                ContentResolver resolver = getContext().getContentResolver();
                resolver.notifyChange(CONTENT_URI, null);
                return newFile.createNewFile();
            }
        } catch (Exception e) {
            Log.e("onCreate: ", "onCreate: ", e);
            return false;
        }
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d("openFile: ", "openFile: " + uri + mode);
        // The URI plays no part in choosing the file, so every path opens this same file.
        File photoFile = new File(getContext().getFilesDir(), "temp_photo.jpg");
        if(!photoFile.exists()) {
            throw new FileNotFoundException(uri.getPath());
        }
        return ParcelFileDescriptor.open(photoFile, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Log.d("delete2: ", "delete2: " + uri + projection + selection + selectionArgs + sortOrder);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d("delete3: ", "delete3: " + uri + values + selection + selectionArgs);
        return 0;
    }

}
