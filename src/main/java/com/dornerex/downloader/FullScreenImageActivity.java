/*
 * Shows one image file full screen. The status bar is hidden, the layout is inflated, and the file
 * whose path arrives in the "ImageURL" intent extra is decoded into a ZoomableImageView, which
 * handles pinch zoom.
 */
package com.dornerex.downloader;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import app.main.util.ActivityHelper;
import androidx.appcompat.app.AppCompatActivity;

public class FullScreenImageActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {

        // Back closes the activity directly, without the default handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(2131558434);
        ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(this);


        // Any exception from the lookup, the cast or the decoding is logged, and the screen stays
        // open with no image. If decoding returns null, the stored image size in ZoomableImageView
        // is left as it was.
        try {
            ZoomableImageView imageView = (ZoomableImageView) findViewById(2131361798);
            imageView.setImageBitmap(BitmapFactory.decodeFile(this.getIntent().getStringExtra("ImageURL")));


        } catch (Exception e) {
            Log.e("onCreate: ", "onCreate: ", e);
        }


    }


}
