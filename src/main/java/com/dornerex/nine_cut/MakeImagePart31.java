/*
 * Loads an image from the content URI in the launch extras, cuts it into a row-by-column grid of
 * equal tiles and shows the first three in image views that share their tile when tapped. onCreate
 * fills the pieces list, and onClick and shareImage read it later. Every action except back first
 * needs one successful CoinWallet consume dialog. The cycle action advances a counter to share
 * tiles from last to first and moves three markers. onDestroy cancels a save still waiting on the
 * handler.
 */
package com.dornerex.nine_cut;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornerex.R;

import java.io.IOException;
import java.util.ArrayList;

import app.core.ImageSaver;
import app.main.iab.billing.CoinWallet;
import app.calnotra.Part31SaveTask;
import app.main.util.ActivityHelper;

public class MakeImagePart31 extends Activity implements View.OnClickListener {

    /**
     * Cycle counter, incremented before testing. From 5, presses give 6, 7 and 8, sharing pieces
     * 2, 1 and 0, and case 8 resets it to 5.
     */
    public int turns = 5;

    public Context context;

    /**
     * Compared by reference in onClick to choose pieces 0, 1 or 2.
     */
    public ImageView firstPiece, secondPiece, thirdPiece;

    public LinearLayout saveLayout,cycleLayout;

    /**
     * The active marker shows which tile the next cycle press shares. markerThree starts active
     * because the first press shares pieces.get(2).
     */
    public ImageView markerOne,markerTwo, markerThree;

    public ArrayList<Bitmap> pieces;

    public Dialog loadingDialog;
    /**
     * Non-null only once a save has started, which onDestroy relies on.
     */
    public Handler handler;

    public ImageView backButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        context = this;

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.make_image_part31);

        ActivityHelper.setWindowFlags(MakeImagePart31.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(MakeImagePart31.this);

        firstPiece = findViewById(2131361801);
        secondPiece = findViewById(2131361802);
        thirdPiece = findViewById(2131361803);
        saveLayout = findViewById(R.id.saveLayout);
        cycleLayout = findViewById(R.id.cycleLayout);
        backButton = findViewById(R.id.back);

        markerOne = findViewById(2131362088);
        markerTwo = findViewById(2131362089);
        markerThree = findViewById(2131362090);
        markerThree.setImageResource(R.drawable.active_mark);

        Bundle bundle = getIntent().getExtras();
        // Without extras, getExtras() returns null and this line throws. A missing key yields 0,
        // which the divisions below cannot take.
        int row = bundle.getInt("row");
        int column = bundle.getInt("column");

        TextView sumTexView = findViewById(R.id.sumTexView);

        sumTexView.setText(row+ " x "+ column);

        // Capacity hint; the loops add exactly row * column tiles.
        int numpieces = row * column;
        String imageUri = bundle.getString("urii");

        Bitmap bitmap = null;
        try {
            // An IOException is logged and leaves bitmap null, so the check below closes the
            // screen.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUri));
        } catch (IOException e) {
            Log.e("onCreate: ", "onCreate: ", e);
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.ninecut_read_error, Toast.LENGTH_SHORT).show();
            finish();
            // finish() does not end onCreate, so the return is what stops the tiling from using a
            // null bitmap.
            return;
        }
        pieces = new ArrayList<Bitmap>(numpieces);
        Bitmap temp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

        // For example, 1080 x 1080 with row 1 and column 3 gives three tiles, each 360 wide and
        // 1080 tall.
        int pieceHeight = bitmap.getHeight() / row;
        // Zero in row or column makes these divisions throw ArithmeticException. Remainder pixels
        // at the right and bottom fall outside every tile.
        int pieceWidth = bitmap.getWidth() / column;

        // Cut the image into tiles, left to right, top to bottom
        int yCoord = 0;
        // Rows go top to bottom and columns left to right, so a tile's index is i * column + j.
        for (int i = 0; i < row; i++) {
            int xCoord = 0;
            for (int j = 0; j < column; j++) {
                pieces.add(Bitmap.createBitmap(temp, xCoord, yCoord, pieceWidth, pieceHeight));
                xCoord += pieceWidth;
            }
            yCoord += pieceHeight;
        }
        // Logs the tile count, for example 3 for a 1 x 3 grid.
        Log.e("nummm", String.valueOf(pieces.size()));

        // The three lines below need row * column >= 3, or get throws IndexOutOfBoundsException.
        firstPiece.setImageBitmap(pieces.get(0));

        secondPiece.setImageBitmap(pieces.get(1));

        thirdPiece.setImageBitmap(pieces.get(2));

        firstPiece.setOnClickListener(this);
        secondPiece.setOnClickListener(this);
        thirdPiece.setOnClickListener(this);
        // All six views share this onClick, which tells them apart by reference.
        backButton.setOnClickListener(this);

        saveLayout.setOnClickListener(this);
        cycleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v == backButton) {
            onBackPressed();
            // The return keeps back from reaching the consume dialog.
            return;
        }
        // Runs later with the dialog's result; on false no action happens. v is final so the
        // callback can still compare it.
        CoinWallet.CoinWalletHolder.instance.showConsumeDialog(MakeImagePart31.this, new CoinWallet.ConsumeCallback() {
            @Override
            public void onResult(final boolean success) {
                if (success) {

                    if (v == firstPiece) {
                        shareImage(pieces.get(0));
                    }
                    else if (v == secondPiece) {
                        shareImage(pieces.get(1));
                    }
                    else if (v == thirdPiece) {
                        shareImage(pieces.get(2));
                    }
                    else if (v == saveLayout) {
                        // A new dialog is built for each confirmed save, overwriting the field.
                        loadingDialog = new Dialog(MakeImagePart31.this);
                        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        loadingDialog.setContentView(R.layout.loading_layout);
                        Animation startRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                        View viewById = loadingDialog.findViewById(R.id.mProgress);
                        viewById.startAnimation(startRotateAnimation);
                        // Not cancelable, so the spinner stays up for the full 3000 ms before
                        // Part31SaveTask runs.
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        // Bound to the looper of the thread running this callback. onDestroy
                        // removes its pending task.
                        handler = new Handler();
                        handler.postDelayed(new Part31SaveTask(MakeImagePart31.this), 3000);

                    }
                    else if (v == cycleLayout) {
                        // Each press shares the next piece, last to first, and moves the marker
                        turns++;
                        // First press: turns goes from 5 to 6, the last tile is shared and the
                        // marker moves to two.
                        if (turns == 6) {
                            shareImage(pieces.get(2));
                            markerTwo.setImageResource(R.drawable.active_mark);
                            markerThree.setImageResource(R.drawable.inactive_mark);
                        }
                        else if (turns == 7) {
                            shareImage(pieces.get(1));
                            markerOne.setImageResource(R.drawable.active_mark);
                            markerTwo.setImageResource(R.drawable.inactive_mark);
                            markerThree.setImageResource(R.drawable.inactive_mark);
                        }
                        else if (turns == 8) {
                            // Third press: turns 8 shares the first tile, sets all three markers
                            // to active_mark1 and resets turns to 5. The next press repeats case
                            // 6, which leaves markerOne as active_mark1.
                            shareImage(pieces.get(0));
                            markerOne.setImageResource(R.drawable.active_mark1);
                            markerTwo.setImageResource(R.drawable.active_mark1);
                            markerThree.setImageResource(R.drawable.active_mark1);
                            turns = 5;
                        }
                    }
                }
            }
        });
    }

    public final void shareImage(final Bitmap pics) {
        // insertImage stores the bitmap in MediaStore and returns its URI string, or null on
        // failure, which shows a toast and stops.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), pics, null, null);
        if (path == null) {
            Toast.makeText(this, R.string.ninecut_share_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri bmpUri = Uri.parse(path);
        PackageManager packageManager = getPackageManager();
        // A null launch intent means the package is absent or has no launcher activity. The intent
        // only serves as that test.
        Intent intent2 = packageManager.getLaunchIntentForPackage("com.instagram.android");
        if (intent2 != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // With the package fixed, startActivity throws ActivityNotFoundException if that
            // package has no matching ACTION_SEND activity.
            share.setPackage("com.instagram.android");
            try {
                share.putExtra(Intent.EXTRA_STREAM, bmpUri);
            } catch (Exception e) {
                Log.e("shareimage: ", "shareimage: ", e);
            }
            share.setType("image/jpeg");
            startActivity(share);
        }
        else {
            // Missing package: opens its store listing through a market: URI.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(i);
        }
    }

    public void saveImage(final Bitmap bitmap) {
        final ContentResolver contentResolver = getContentResolver();
        final String directoryName = Environment.DIRECTORY_PICTURES;
        // The time-based name gives two saves in the same millisecond the same file name.
        final String fileName = System.currentTimeMillis() + ".png";
        ImageSaver.save(contentResolver, bitmap, directoryName, fileName);
    }

    @Override
    public void onDestroy() {
        // A save still waiting would run on this closed screen and leak its dialog window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // handler and loadingDialog are assigned together, so the dialog exists here.
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
