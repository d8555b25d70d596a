/*
 * Opens the full-screen viewer for one row's image, passing its stored path under the ImageURL
 * extra.
 */
package app.media.gallery;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.dornerex.downloader.FullScreenImageActivity;

public class ImageClickListener implements View.OnClickListener {
    public final ImageAdapter imageAdapter;
    public final int position;

    public ImageClickListener(ImageAdapter imageAdapter, int position) {
        this.imageAdapter = imageAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Log.d("onClick: ", "onClick: " + v);
        Intent start = new Intent(imageAdapter.context, FullScreenImageActivity.class);
        // The path is read from the list at click time, not at bind time, using the position
        // captured when the row was bound.
        start.putExtra("ImageURL", imageAdapter.imagePaths.get(position));
        imageAdapter.context.startActivity(start);
    }
}
