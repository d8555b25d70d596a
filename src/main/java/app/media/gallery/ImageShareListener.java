package app.media.gallery;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;

public class ImageShareListener implements View.OnClickListener {
    public final ImageAdapter imageAdapter;
    public final int position;

    public ImageShareListener(ImageAdapter imageAdapter, int position) {
        this.imageAdapter = imageAdapter;
        // The position is fixed when the listener is made, so a new listener is needed when the
        // row shows another item.
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Log.d("linearShare", "linearShare: " + v);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageAdapter.imagePaths.get(position))));
        imageAdapter.context.startActivity(Intent.createChooser(share, "share"));
    }
}
