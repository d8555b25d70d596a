/*
 * Cuts a picked image into a grid, shows the first nine pieces as tappable tiles, and shares a
 * single piece after a coin check. onCreate reads the grid size and an image URI from the
 * launching intent, decodes the image and slices it row by row into pieceBitmaps. onClick passes
 * every tap except back through the shared coin wallet's consume dialog. Only a positive answer
 * shares a tile, opens the hint dialog or advances the cycle counter through nine steps. The hint
 * branch sets dialog and handler together, and onDestroy depends on that when it cancels the
 * pending task and dismisses the dialog.
 */
package com.dornerex.nine_cut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import app.main.util.ActivityHelper;
import app.calnotra.Part33SaveTask;

/**
 * One onClick serves all tiles and buttons, telling them apart by comparing view references.
 */
public class MakeImagePart33 extends Activity implements View .OnClickListener {

    /**
     * The nine tile views show pieceBitmaps 0 to 8 in order; the nine lamps form the indicator
     * that the cycle button walks from lampNine down to lampOne.
     */
    public ImageView tileOne, tileTwo, tileThree, tileFour, tileFive, tileSix, tileSeven, tileEight, tileNine, backButton, lampOne, lampTwo,
            lampThree, lampFour, lampFive, lampSix, lampSeven, lampEight, lampNine;
    /**
     * Built once in onCreate in row-major order, so index 0 is the top-left piece and index 8 is
     * the bottom-right piece of a 3 x 3 grid.
     */
    public ArrayList<Bitmap> pieceBitmaps;
    /**
     * Assigned only by a confirmed hint press, in the same branch that creates handler, so the two
     * are null or set together.
     */
    public Dialog dialog;
    /**
     * Stays null until a confirmed hint press; each later press replaces it with a fresh Handler.
     */
    public Handler handler;
    public LinearLayout hintButton, cycleButton;
    /**
     * The activity itself, so the anonymous wallet callback can pass a Context to the animation
     * loader.
     */
    public Context activityContext = this;
    /**
     * Starts at -1 so the first cycle press raises it to 0, which shares index 8; values 0 to 8
     * map to indices 8 down to 0, and 8 resets it to -1.
     */
    public int cycleCount = -1 ;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_make4);
        ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(this);
        tileOne = (ImageView) findViewById(R.id.rr);
        tileTwo = (ImageView) findViewById(R.id.hexagon_two);
        tileThree = (ImageView) findViewById(R.id.hexagon_three);
        tileFour = (ImageView) findViewById(R.id.hexagon_four);
        tileFive = (ImageView) findViewById(R.id.hexagon_five);
        tileSix = (ImageView) findViewById(R.id.hexagon_six);
        tileSeven = (ImageView) findViewById(R.id.hexagon_seven);
        tileEight = (ImageView) findViewById(R.id.hexagon_eight);
        tileNine = (ImageView) findViewById(R.id.hexagon_nine);
        backButton = (ImageView) findViewById(R.id.backbtn);
        lampOne = (ImageView) findViewById(R.id.lamp1);
        lampTwo = (ImageView) findViewById(R.id.lamp2);
        lampThree = (ImageView) findViewById(R.id.lamp3);
        lampFour = (ImageView) findViewById(R.id.lamp4);
        lampFive = (ImageView) findViewById(R.id.lamp5);
        lampSix = (ImageView) findViewById(R.id.lamp6);
        lampSeven = (ImageView) findViewById(R.id.lamp7);
        lampEight = (ImageView) findViewById(R.id.lamp8);
        lampNine = (ImageView) findViewById(R.id.lamp9);
        // The indicator starts on the last lamp, marking the piece that the first cycle press will
        // share.
        lampNine.setImageResource(R.drawable.ic_radio_button_selectede);
        hintButton = (LinearLayout) findViewById(R.id.hintilayout);
        cycleButton = (LinearLayout) findViewById(R.id.cyclebutton);
        // Both come from the starting intent; a missing key reads as 0, which would make the
        // divisions below fail, so the caller must supply positive values.
        int row = getIntent().getExtras().getInt("row");
        int column = getIntent().getExtras().getInt("column");
        ((TextView) findViewById(R.id.txthex)).setText(row + " x " + column);
        // Used only as the list's initial capacity; the binding code reads indices 0 to 8, so the
        // grid must yield at least nine pieces.
        int pieceCount = row * column;

        Bitmap singleImage = null;
        try {
            // An IOException is logged; singleImage then stays null and the screen closes below.
            singleImage = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(getIntent().getExtras().getString("urii")));
        } catch (IOException e) {
            Log.e("onCreate: ", "onCreate: ", e);
        }
        // A null bitmap here means decoding failed or threw, so the screen reports the error and
        // closes before touching any tile.
        if (singleImage == null) {
            Toast.makeText(this, R.string.ninecut_read_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Cut the picture into row x column tiles, left to right and top to bottom
        pieceBitmaps = new ArrayList<>(pieceCount);
        // The copy has the source's own dimensions, so coordinates computed from singleImage apply
        // to it unchanged.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(singleImage, singleImage.getWidth(), singleImage.getHeight(), true);
        // Integer division drops the remainder: a 1000-pixel-high image with 3 rows gives
        // 333-pixel pieces, leaving the last pixel row uncut.
        int pieceHeight = singleImage.getHeight() / row;
        int pieceWidth = singleImage.getWidth() / column;
        int yCoord = 0;
        for (int x = 0; x < row; x++) {
            int xCoord = 0;
            for (int y = 0; y < column; y++) {
                // For a 900 x 900 image in a 3 x 3 grid, the pass with x = 2 and y = 1 cuts a 300
                // x 300 piece at (300, 600), and it becomes index 2 * 3 + 1 = 7.
                pieceBitmaps.add(Bitmap.createBitmap(scaledBitmap, xCoord, yCoord, pieceWidth, pieceHeight));
                xCoord += pieceWidth;
            }
            yCoord += pieceHeight;
        }

        // Only indices 0 to 8 get a view; a larger grid leaves its extra pieces in the list with
        // nothing showing them.
        tileOne.setImageBitmap(pieceBitmaps.get(0));
        tileTwo.setImageBitmap(pieceBitmaps.get(1));
        tileThree.setImageBitmap(pieceBitmaps.get(2));
        tileFour.setImageBitmap(pieceBitmaps.get(3));
        tileFive.setImageBitmap(pieceBitmaps.get(4));
        tileSix.setImageBitmap(pieceBitmaps.get(5));
        tileSeven.setImageBitmap(pieceBitmaps.get(6));
        tileEight.setImageBitmap(pieceBitmaps.get(7));
        tileNine.setImageBitmap(pieceBitmaps.get(8));

        tileOne.setOnClickListener(this);
        tileTwo.setOnClickListener(this);
        tileThree.setOnClickListener(this);
        tileFour.setOnClickListener(this);
        tileFive.setOnClickListener(this);
        tileSix.setOnClickListener(this);
        tileSeven.setOnClickListener(this);
        tileEight.setOnClickListener(this);
        tileNine.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        cycleButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    /**
     * Adds the bitmap to the media store as a new image. It then sends it to the app with the
     * hard-coded package if that app can be launched, and otherwise opens the app's store listing.
     * Each call adds one more media store entry.
     */
    public final void shareImage(Bitmap image) {

        // insertImage returns the new item's URI as a string, or null when storing fails, and a
        // null result stops the share with a toast.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), image, null, null);
        if (path == null) {
            Toast.makeText(this, R.string.ninecut_share_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(path);
        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, which sends control to the store branch.
        if (launchIntent != null) {

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Pinning the package delivers the send straight to that app without a chooser.
            share.setPackage("com.instagram.android");
            try {
                share.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (Exception e) {
                Log.e("shareimage: ", "shareimage: ", e);

            }
            share.setType("image/jpeg");
            // The type is set after the stream extra, and both must be in place before
            // startActivity reads the intent.
            startActivity(share);

        } else {

            // The market: URI is resolved by the device's store app, which opens the listing for
            // the same package.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
            startActivity(i);
        }
    }

    /**
     * Stores the bitmap through ImageSaver in the shared Pictures directory, naming the file with
     * the current time in milliseconds followed by .png.
     */
    public void saveImage(Bitmap finalBitmap) {

        ImageSaver.save(getContentResolver(), finalBitmap,
                Environment.DIRECTORY_PICTURES, System.currentTimeMillis() + ".png");
    }

    @Override
    public void onClick(final View v) {
        // Back skips the wallet entirely and behaves like the system back key.
        if (v == backButton) {
            onBackPressed();
        } else {
            // Every other view, including hint and cycle, acts only after the shared wallet's
            // consume dialog reports back.
            CoinWallet coinWallet = CoinWallet.CoinWalletHolder.instance;
            coinWallet.showConsumeDialog(this, new CoinWallet.ConsumeCallback() {
                @Override
                public void onResult(boolean coinsConsumed) {
                    // A false result means no coins were taken, and the click is dropped.
                    if (coinsConsumed) {
                        if (v == tileOne) {
                            shareImage(pieceBitmaps.get(0));
                        } else if (v == tileTwo) {
                            shareImage(pieceBitmaps.get(1));
                        } else if (v == tileThree) {
                            shareImage(pieceBitmaps.get(2));
                        } else if (v == tileFour) {
                            shareImage(pieceBitmaps.get(3));
                        } else if (v == tileFive) {
                            shareImage(pieceBitmaps.get(4));
                        } else if (v == tileSix) {
                            shareImage(pieceBitmaps.get(5));
                        } else if (v == tileSeven) {
                            shareImage(pieceBitmaps.get(6));
                        } else if (v == tileEight) {
                            shareImage(pieceBitmaps.get(7));
                        } else if (v == tileNine) {
                            shareImage(pieceBitmaps.get(8));
                        } else if (v == hintButton) {
                            // Built on the activity rather than on activityContext inside the
                            // callback; both refer to the same object.
                            dialog = new Dialog(MakeImagePart33.this);
                            // With the transparent background only the hint layout shows.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.hint);
                            dialog.findViewById(R.id.ad).startAnimation(AnimationUtils.loadAnimation(activityContext, R.anim.blink));
                            dialog.setCancelable(false);
                            dialog.show();
                            handler = new Handler();
                            // The task receives this activity and runs 3000 ms later on the looper
                            // of the thread that built the Handler, unless onDestroy removes it
                            // first.
                            handler.postDelayed(new Part33SaveTask(MakeImagePart33.this), 3000);
                        } else if (v == cycleButton) {
                            // Each press shares the next tile from the last one back and moves the indicator
                            cycleCount += 1;
                            // The lit lamp marks the piece the next press will share: lampNine is
                            // lit at the start, press 1 shares index 8 and lights lampEight, and
                            // press 9 shares index 0.
                            if (cycleCount == 0) {
                                shareImage(pieceBitmaps.get(8));
                                lampEight.setImageResource(R.drawable.ic_radio_button_selectede);
                                lampNine.setImageResource(R.drawable.ic_radio_buttonn);
                            } else if (cycleCount == 1) {
                                shareImage(pieceBitmaps.get(7));
                                lampSeven.setImageResource(R.drawable.ic_radio_button_selectede);
                                lampEight.setImageResource(R.drawable.ic_radio_buttonn);
                                lampNine.setImageResource(R.drawable.ic_radio_buttonn);
                            } else if (cycleCount == 2) {
                                shareImage(pieceBitmaps.get(6));
                                lampSix.setImageResource(R.drawable.ic_radio_button_selectede);
                                lampSeven.setImageResource(R.drawable.ic_radio_buttonn);
                                lampEight.setImageResource(R.drawable.ic_radio_buttonn);
                                lampNine.setImageResource(R.drawable.ic_radio_buttonn);
                            } else if (cycleCount == 3) {
                                shareImage(pieceBitmaps.get(5));
                                lampFive.setImageResource(R.drawable.ic_radio_button_selectede);
                                lampSix.setImageResource(R.drawable.ic_radio_buttonn);
                                lampSeven.setImageResource(R.drawable.ic_radio_buttonn);
                                lampEight.setImageResource(R.drawable.ic_radio_buttonn);
                                lampNine.setImageResource(R.drawable.ic_radio_buttonn);
                            } else if (cycleCount == 4) {
                                shareImage(pieceBitmaps.get(4));
                                lampFour.setImageResource(R.drawable.ic_radio_button_selectede);
                                lampFive.setImageResource(R.drawable.ic_radio_buttonn);
                                lampSix.setImageResource(R.drawable.ic_radio_buttonn);
                                lampSeven.setImageResource(R.drawable.ic_radio_buttonn);
                                lampEight.setImageResource(R.drawable.ic_radio_buttonn);
                                lampNine.setImageResource(R.drawable.ic_radio_buttonn);
                            } else if (cycleCount == 5) {
                                shareImage(pieceBitmaps.get(3));
                                lampThree.setImageResource(R.drawable.ic_radio_button_selectede);
                                lampFour.setImageResource(R.drawable.ic_radio_buttonn);
                                lampFive.setImageResource(R.drawable.ic_radio_buttonn);
                                lampSix.setImageResource(R.drawable.ic_radio_buttonn);
                                lampSeven.setImageResource(R.drawable.ic_radio_buttonn);
                                lampEight.setImageResource(R.drawable.ic_radio_buttonn);
                                lampNine.setImageResource(R.drawable.ic_radio_buttonn);
                            } else if (cycleCount == 6) {
                                shareImage(pieceBitmaps.get(2));
                                lampTwo.setImageResource(R.drawable.ic_radio_button_selectede);
                                lampThree.setImageResource(R.drawable.ic_radio_buttonn);
                                lampFour.setImageResource(R.drawable.ic_radio_buttonn);
                                lampFive.setImageResource(R.drawable.ic_radio_buttonn);
                                lampSix.setImageResource(R.drawable.ic_radio_buttonn);
                                lampSeven.setImageResource(R.drawable.ic_radio_buttonn);
                                lampEight.setImageResource(R.drawable.ic_radio_buttonn);
                                lampNine.setImageResource(R.drawable.ic_radio_buttonn);
                            } else if (cycleCount == 7) {
                                shareImage(pieceBitmaps.get(1));
                                lampOne.setImageResource(R.drawable.ic_radio_button_selectede);
                                lampTwo.setImageResource(R.drawable.ic_radio_buttonn);
                                lampThree.setImageResource(R.drawable.ic_radio_buttonn);
                                lampFour.setImageResource(R.drawable.ic_radio_buttonn);
                                lampFive.setImageResource(R.drawable.ic_radio_buttonn);
                                lampSix.setImageResource(R.drawable.ic_radio_buttonn);
                                lampSeven.setImageResource(R.drawable.ic_radio_buttonn);
                                lampEight.setImageResource(R.drawable.ic_radio_buttonn);
                                lampNine.setImageResource(R.drawable.ic_radio_buttonn);
                            } else if (cycleCount == 8) {
                                // The ninth press shares the top-left piece and then restores the
                                // start state, so the following press shares index 8 again.
                                shareImage(pieceBitmaps.get(0));
                                lampOne.setImageResource(R.drawable.ic_radio_buttonnn);
                                lampTwo.setImageResource(R.drawable.ic_radio_buttonnn);
                                lampThree.setImageResource(R.drawable.ic_radio_buttonnn);
                                lampFour.setImageResource(R.drawable.ic_radio_buttonnn);
                                lampFive.setImageResource(R.drawable.ic_radio_buttonnn);
                                lampSix.setImageResource(R.drawable.ic_radio_buttonnn);
                                lampSeven.setImageResource(R.drawable.ic_radio_buttonnn);
                                lampEight.setImageResource(R.drawable.ic_radio_buttonnn);
                                // lampNine is lit again, so the indicator once more marks the last
                                // piece as the next one to share.
                                lampNine.setImageResource(R.drawable.ic_radio_button_selectede);
                                cycleCount = -1;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // A save still waiting would run on this closed screen and leak its dialog window.
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, so the
            // delayed save task cannot run after the screen closes.
            handler.removeCallbacksAndMessages(null);
            // dialog cannot be null here, because the only branch that sets handler also sets
            // dialog just before it.
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
