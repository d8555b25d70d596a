/*
 * Loads an image from the content URI passed in the launch extras, cuts it into a row-by-column
 * grid of equal tiles and shows the first four tiles in image views. onCreate fills the pieces
 * list, and onClick and shareImage read it afterwards. Every action except back first goes through
 * a CoinWallet consume dialog, and the save and cycle actions ask for a second consume dialog
 * inside the first. The cycle action steps a counter so that tiles are shared from last to first
 * while a row of markers moves along. onDestroy cancels any save still queued on the handler.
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
import app.main.util.ActivityHelper;
import app.main.iab.billing.CoinWallet;
import app.calnotra.Part22SaveTask;

public class MakeImagePart22 extends Activity implements View.OnClickListener {

    /**
     * Cycle counter, which onClick increments before testing it. Starting at 3, the first press
     * hits case 4 and shares pieces.get(3). It is reset to 3 after case 7.
     */
    public int turns = 3;
    public static final int INITIAL_INDEX = 0;

    /**
     * Holds this activity so the anonymous callbacks can load the rotate animation.
     */
    public Context context;

    public ImageView backButton;

    /**
     * Show pieces 0 to 3 in that order. onClick compares the clicked view with these by reference
     * to pick the tile.
     */
    public ImageView firstPiece, secondPiece, thirdPiece, fourthPiece;

    public LinearLayout saveLayout, cycleLayout;

    /**
     * The active marker points at the tile the next cycle press will share. markerFour starts
     * active because the first press shares pieces.get(3).
     */
    public ImageView markerOne, markerTwo, markerThree, markerFour;

    /**
     * Tiles in row-major order, filled once in onCreate.
     */
    public ArrayList<Bitmap> pieces;

    public Dialog loadingDialog;
    /**
     * Set only when a save starts, together with loadingDialog. onDestroy uses it as the sign that
     * a save was queued.
     */
    public Handler handler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        context = this;

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.make_image_part22);

        ActivityHelper.setWindowFlags(MakeImagePart22.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(MakeImagePart22.this);

        firstPiece = findViewById(R.id.firstPiece);
        secondPiece = findViewById(R.id.second);
        thirdPiece = findViewById(R.id.third);
        fourthPiece = findViewById(R.id.fourth);

        saveLayout = findViewById(R.id.saveLayout);
        cycleLayout = findViewById(R.id.cycleLayout);
        backButton = findViewById(R.id.back);

        markerOne = findViewById(R.id.mark1);
        markerTwo = findViewById(R.id.mark2);
        markerThree = findViewById(R.id.mark3);
        markerFour = findViewById(R.id.mark4);
        markerFour.setImageResource(R.drawable.active_mark);

        // getExtras() returns null when the intent carries no extras, and the next line then
        // throws. A missing key gives 0 from getInt, and that 0 reaches the divisions below.
        Bundle bundle = getIntent().getExtras();
        int row = bundle.getInt("row");
        int column = bundle.getInt("column");

        TextView sumTexView = findViewById(R.id.sumTexView);
        sumTexView.setText(row+ " x "+ column);

        // Only a capacity hint; the loops below add exactly row * column tiles.
        int numpieces = row * column;
        String imageUri = bundle.getString("urii");

        Bitmap bitmap = null;
        try {
            // getBitmap throws IOException when the URI can't be opened. The error is logged and
            // bitmap stays null, so the check below closes the screen.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUri));
        } catch (IOException e) {
            Log.e("onCreate: ", "onCreate: ", e);
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.ninecut_read_error, Toast.LENGTH_SHORT).show();
            finish();
            // finish() does not stop this method, so the return keeps the tiling code from running
            // on a null bitmap.
            return;
        }
        pieces = new ArrayList<>(numpieces);
        // Scaled to the bitmap's own width and height, so tiles are cut at full source resolution.
        Bitmap temp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

        // For example, 1080 x 1350 with row 2 and column 2 gives tiles 540 wide and 675 tall.
        // Integer division drops remainders, so up to column-1 pixels at the right and row-1 at
        // the bottom fall outside every tile.
        int pieceHeight = bitmap.getHeight() / row;
        // If row or column is 0, these divisions throw ArithmeticException.
        int pieceWidth = bitmap.getWidth() / column;

        // Cut the image into tiles, left to right, top to bottom
        int yCoord = 0;
        // xCoord restarts at 0 for each row and yCoord grows by one tile height per row. The right
        // edge of the last tile is column * pieceWidth, which is never more than the width, so
        // every rectangle fits inside temp.
        for (int i = 0; i < row; i++) {
            int xCoord = 0;
            for (int j = 0; j < column; j++) {
                // Tiles are appended in row-major order, so index = i * column + j. With column 2,
                // the first tile of the second row is index 2.
                pieces.add(Bitmap.createBitmap(temp, xCoord, yCoord, pieceWidth, pieceHeight));
                xCoord += pieceWidth;
            }
            yCoord += pieceHeight;
        }

        // The next four lines need row * column >= 4, or get throws IndexOutOfBoundsException.
        firstPiece.setImageBitmap(pieces.get(0));

        secondPiece.setImageBitmap(pieces.get(1));

        thirdPiece.setImageBitmap(pieces.get(2));

        fourthPiece.setImageBitmap(pieces.get(3));

        backButton = findViewById(R.id.back);

        // All six views route to onClick, which tells them apart by reference.
        firstPiece.setOnClickListener(this);
        secondPiece.setOnClickListener(this);
        thirdPiece.setOnClickListener(this);
        fourthPiece.setOnClickListener(this);
        backButton.setOnClickListener(this);

        saveLayout.setOnClickListener(this);
        cycleLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(final View v) {

        // Back is the only action that skips the consume dialog.
        if (v == backButton) {
            onBackPressed();
        }
        else {
            // The callback runs later with the dialog's outcome, and nothing happens on false. v
            // is final so the callback can still compare it after onClick has returned.
            CoinWallet.CoinWalletHolder.instance.showConsumeDialog(MakeImagePart22.this, new CoinWallet.ConsumeCallback() {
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
                        else if (v == fourthPiece) {
                            shareImage(pieces.get(3));
                        }
                        else if (v == saveLayout) {
                            // Save needs a second successful consume dialog before the loading
                            // dialog appears.
                            CoinWallet.CoinWalletHolder.instance.showConsumeDialog(MakeImagePart22.this, new CoinWallet.ConsumeCallback() {
                                @Override
                                public void onResult(final boolean success) {
                                    if (success) {

                                        // A new dialog is built on each confirmed save, replacing
                                        // any earlier reference in the field.
                                        loadingDialog = new Dialog(MakeImagePart22.this);
                                        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        loadingDialog.setContentView(R.layout.loading_layout);
                                        Animation startRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                                        View viewById = loadingDialog.findViewById(R.id.mProgress);
                                        viewById.startAnimation(startRotateAnimation);
                                        // Not cancelable, so the spinner stays up for the whole
                                        // 3000 ms wait before the task runs.
                                        loadingDialog.setCancelable(false);
                                        loadingDialog.show();
                                        // new Handler() binds to the looper of the thread running
                                        // this callback. The field keeps it so onDestroy can
                                        // cancel the task.
                                        handler = new Handler();
                                        // Part22SaveTask receives this activity and runs once,
                                        // 3000 ms later, unless onDestroy removes it first.
                                        handler.postDelayed(new Part22SaveTask(MakeImagePart22.this), 3000);
                                    }
                                }
                            });
                        }
                        else if (v == cycleLayout) {
                            // Cycle also needs a second successful consume dialog before the
                            // counter moves.
                            CoinWallet.CoinWalletHolder.instance.showConsumeDialog(MakeImagePart22.this, new CoinWallet.ConsumeCallback() {
                                @Override
                                public void onResult(final boolean success) {
                                    if (success) {
                                        // Each press shares the next piece, last to first, and moves the marker
                                        turns++;                                    if (turns == 4) {
                                            // First press after start or reset: turns goes from 3
                                            // to 4, the last shown tile is shared and the active
                                            // marker moves to three.
                                            shareImage(pieces.get(3));
                                            markerThree.setImageResource(R.drawable.active_mark);
                                            markerFour.setImageResource(R.drawable.inactive_mark);
                                        }
                                        else if (turns == 5) {
                                            shareImage(pieces.get(2));
                                            markerTwo.setImageResource(R.drawable.active_mark);
                                            markerThree.setImageResource(R.drawable.inactive_mark);
                                            markerFour.setImageResource(R.drawable.inactive_mark);
                                        }
                                        else if (turns == 6) {
                                            shareImage(pieces.get(1));
                                            markerOne.setImageResource(R.drawable.active_mark);
                                            markerTwo.setImageResource(R.drawable.inactive_mark);
                                            markerThree.setImageResource(R.drawable.inactive_mark);
                                            markerFour.setImageResource(R.drawable.inactive_mark);
                                        }
                                        else if (turns == 7) {
                                            // Fourth press: turns 7 shares pieces.get(0), switches
                                            // all four markers to active_mark1 and resets turns to
                                            // 3. The next press then repeats case 4, which sets
                                            // markerThree and markerFour but leaves markerOne and
                                            // markerTwo as active_mark1.
                                            shareImage(pieces.get(0));
                                            markerOne.setImageResource(R.drawable.active_mark1);
                                            markerTwo.setImageResource(R.drawable.active_mark1);
                                            markerThree.setImageResource(R.drawable.active_mark1);
                                            markerFour.setImageResource(R.drawable.active_mark1);
                                            turns = 3;
                                        }
                                    }
                                }
                            });

                        }
                    }
                }
            });
        }
    }


    public final void shareImage(final Bitmap pics) {
        // insertImage writes the bitmap into the MediaStore image collection and returns its
        // content URI as a string, or null on failure. A null result ends the share with a toast.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), pics, null, null);
        if (path == null) {
            Toast.makeText(this, R.string.ninecut_share_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri bmpUri = Uri.parse(path);
        PackageManager packageManager = getPackageManager();
        // getLaunchIntentForPackage returns null when that package is not installed or has no
        // launcher activity. The returned intent only serves as a presence test and is never
        // started.
        Intent intent2 = packageManager.getLaunchIntentForPackage("com.instagram.android");
        if (intent2 != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // setPackage limits the ACTION_SEND to that package, so startActivity throws
            // ActivityNotFoundException if none of its activities match.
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
            // When the package is missing, this opens its store listing through a market: URI
            // instead of sharing.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(i);
        }
    }

    public void saveImage(final Bitmap bitmap) {
        final ContentResolver contentResolver = getContentResolver();
        final String directoryName = Environment.DIRECTORY_PICTURES;
        // The name comes from the current time in milliseconds, so two saves in the same
        // millisecond get the same name.
        final String fileName = System.currentTimeMillis() + ".png";
        ImageSaver.save(contentResolver, bitmap, directoryName, fileName);
    }

    @Override
    public void onDestroy() {
        // A save still waiting would run on this closed screen and leak its dialog window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // loadingDialog is assigned just before handler, so it is non-null whenever handler
            // is.
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
