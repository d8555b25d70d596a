/*
 * Lets the user pick a grid layout from a vertical list, choose an image, crop it to that grid's
 * aspect, and then open the activity that handles that grid. onCreate builds the list and asks for
 * any missing permissions. The adapter reports a tapped row to onItemSelected, which stores the
 * aspect pair and starts an image picker. onActivityResult then runs twice in order: first it
 * sends the picked image to CropImageActivity, then it routes the cropped file to the matching
 * MakeImagePart activity. aspectX and aspectY are shared state and must be set before either
 * result arrives.
 */
package com.dornerex.nine_cut;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.play.fakefun.sta.R;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.logging.clicks.ClickLogger;
import app.calnotra.CalnoTraGridAdapter;
import app.main.util.ActivityHelper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CalnoTraStartActivity extends Activity implements CalnoTraGridAdapter.CalnoTraHost {
    public int aspectX;
    /**
     * Indexed by list position in step with aspectYs. For example, position 1 gives aspectX 3 and
     * aspectY 2, which later opens MakeImagePart32.
     */
    public int[] aspectXs = {3,3,3,2,2};
    public int aspectY;
    /**
     * Holds the row count for each position and must keep the same length and order as aspectXs.
     */
    public int[] aspectYs = {3,2,1,2,1};
    public CalnoTraGridAdapter gridAdapter;
    /**
     * Holds this activity so onItemSelected can cast it back to Activity to start the picker.
     */
    public Context context = this;
    @SuppressLint({"InlinedApi"})
    public String[] permissions = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public RecyclerView recyclerView;
    /**
     * Thumbnails in the same order as the aspect arrays, so the row a user taps matches the grid
     * that gets cut.
     */
    public int[] thumbnailIds = {R.drawable.img33, R.drawable.img32, R.drawable.img31, R.drawable.img22, R.drawable.img21};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked image goes to the cropper with the chosen aspect, and the output is written
        // to "cropped" in the cache directory. Each crop replaces the previous one.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // Uses a fixed name in the cache directory, so no cleanup is needed between crops.
            Uri cropped = Uri.fromFile(new File(getCacheDir(), "cropped"));
            Intent intent = new Intent();
            intent.setData(data.getData());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropped);
            // The cropper reads these to lock the crop box to the chosen grid ratio, for example
            // 3:1 for a three-column, one-row strip.
            intent.putExtra("aspect_x", this.aspectX);
            intent.putExtra("aspect_y", this.aspectY);
            intent.setClass(this, CropImageActivity.class);
            startActivityForResult(intent, Crop.REQUEST_CROP);
        } else if (requestCode == Crop.REQUEST_CROP) {
            // The aspect pair picks the activity for that grid. Row is aspectY and column is
            // aspectX, matching the extras MakeImagePart33 reads.
            if (resultCode == RESULT_OK) {
                Intent cutIntent = null;
                if (this.aspectX == 3 && this.aspectY == 3) {
                    cutIntent = new Intent(CalnoTraStartActivity.this, MakeImagePart33.class);
                } else if (this.aspectX == 3 && this.aspectY == 2) {
                    cutIntent = new Intent(CalnoTraStartActivity.this, MakeImagePart32.class);
                } else if (this.aspectX == 3 && this.aspectY == 1) {
                    cutIntent = new Intent(CalnoTraStartActivity.this, MakeImagePart31.class);
                } else if (this.aspectX == 2 && this.aspectY == 2) {
                    cutIntent = new Intent(CalnoTraStartActivity.this, MakeImagePart22.class);
                } else if (this.aspectX == 2 && this.aspectY == 1) {
                    cutIntent = new Intent(CalnoTraStartActivity.this, MakeImagePart21.class);
                }
                if (cutIntent != null) {
                    cutIntent.putExtra("row", this.aspectY);
                    cutIntent.putExtra("column", this.aspectX);
                    // The cropper's result echoes back the output URI. It is passed on as a string
                    // under "urii".
                    cutIntent.putExtra("urii", ((Uri) data.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toString());
                }
                startActivity(cutIntent);
            } else if (resultCode == Crop.RESULT_ERROR) {
                // On failure the cropper puts a Throwable in the "error" extra, and its message is
                // shown to the user.
                Toast.makeText(this, ((Throwable) data.getSerializableExtra("error")).getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nine_cut_child_images);
        ActivityHelper.setWindowFlags(CalnoTraStartActivity.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(CalnoTraStartActivity.this);
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String str : this.permissions) {
            // Only permissions not yet granted are collected, so an already granted set triggers
            // no request.
            if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(str);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Uses request code 100. The result only reaches the log in
            // onRequestPermissionsResult, and setup continues whether or not the user grants
            // anything.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
        }
        this.recyclerView = findViewById(R.id.rv);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickLogger.log("onClickbackbtn", v, "onClickbackbtn");
                CalnoTraStartActivity.this.onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("Select Grid Layout");
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.gridAdapter = new CalnoTraGridAdapter(this.thumbnailIds);
        this.recyclerView.setAdapter(this.gridAdapter);
        // Linking the adapter back to this activity lets taps reach onItemSelected.
        this.gridAdapter.host = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions2, int[] grantResults) {
        Log.d("TAGSS", "onRequestPermissionsResult: " + requestCode + permissions2 + grantResults);
    }

    @Override
    public void onItemSelected(int position) {
        // position must be 0 to 4, the length of the aspect arrays. A larger value throws
        // ArrayIndexOutOfBoundsException.
        this.aspectX = this.aspectXs[position];
        this.aspectY = this.aspectYs[position];
        final Activity parent = (Activity) this.context;
        try {
            // Opens any app that can return an image. Its result comes back to onActivityResult
            // under Crop.REQUEST_PICK.
            parent.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Crop.REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            // Runs when no installed app can handle the pick request. The message comes from the
            // crop library's own strings.
            Toast.makeText(parent, com.soundcloud.android.crop.R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
        }
    }
}
