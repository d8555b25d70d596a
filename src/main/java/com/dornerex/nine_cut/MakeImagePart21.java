/*
 * Splits an image named by the "urii" extra into a row-by-column grid of tiles and previews the
 * first two. Each tap on a preview, on save or on swap first goes through the CoinWallet consume
 * dialog and acts only when its callback reports success. Sharing inserts a tile into MediaStore
 * and sends it to one fixed app package, or opens that package's store page when the package is
 * not installed. Saving shows a non-cancellable progress dialog and, after 3000 ms on a Handler
 * kept in a field, writes the first two tiles; onDestroy cancels that pending work.
 */
package com.dornerex.nine_cut;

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
import android.view.Gravity;
import android.view.LayoutInflater;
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

import app.main.iab.billing.CoinWallet;
import app.main.util.ActivityHelper;
import app.core.ImageSaver;
import common.util.JsonUtils;

public class MakeImagePart21 extends Activity implements View.OnClickListener {
    /**
     * Tiles in row-major order, so index i * column + j holds row i, column j; with column 3,
     * index 1 is the second tile of the top row.
     */
    public ArrayList<Bitmap> list;
    public LinearLayout saveLay, swapLay;
    public ImageView firstIV, secondIV, backbutton,topIcon,bottomIcon;
    /**
     * Counts successful swap taps and cycles through 1 and 2, then back to 0.
     */
    public int swapCount = 0;
    public Dialog loadingDialog;
    /**
     * Null until the first successful save; onDestroy checks it for null to tell whether a save
     * was ever scheduled.
     */
    public Handler handler;
    /**
     * Set when the instance is constructed, so it always refers to this activity.
     */
    public Context context = MakeImagePart21.this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_make_image_part21);
        ActivityHelper.setWindowFlags(MakeImagePart21.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(MakeImagePart21.this);

        firstIV = findViewById(R.id.label);
        secondIV = findViewById(R.id.label1);
        saveLay = findViewById(R.id.layoutt_save);
        swapLay = findViewById(R.id.layoutt_swap);
        backbutton = findViewById(R.id.backbutton);
        topIcon = findViewById(R.id.top_icon);
        bottomIcon = findViewById(R.id.bottom_icon);
        bottomIcon.setImageResource(R.drawable.couple_inverted_v2_1);

        // getInt yields 0 for a missing key. Both values must be at least 1 because they divide
        // the image size below, and their product must be at least 2 because two tiles are shown.
        int row = getIntent().getExtras().getInt("row");
        int column = getIntent().getExtras().getInt("column");

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(row + " x " + column);
        Bitmap bitmapThatYouWant = null;

        int pieces = row * column;
        try {
            // if loading fails the bitmap stays null, and the screen then says so and closes.
            bitmapThatYouWant = MediaStore.Images.Media.getBitmap(
                    getContentResolver(), Uri.parse(getIntent().getExtras()
                            .getString("urii")));
        } catch (IOException e) {
            Log.e("onCreate: ", "onCreate: " + e);
        }
        // Covers both a caught IOException and a null result from decoding.
        if (bitmapThatYouWant == null) {
            Toast.makeText(this, R.string.ninecut_read_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        list = new ArrayList<Bitmap>(pieces);
        // A filtered copy with the same width and height as the source; all tiles are cut from it.
        Bitmap screen = Bitmap.createScaledBitmap(bitmapThatYouWant,
                bitmapThatYouWant.getWidth(), bitmapThatYouWant.getHeight(),
                true);
        int yCoord = 0;
        // Integer division drops the remainder: a 1000 x 1000 image with row 3 and column 3 gives
        // 333 x 333 tiles at x 0, 333 and 666, and the last pixel row and column are left out.
        int height = bitmapThatYouWant.getHeight() / row;

        int width = bitmapThatYouWant.getWidth() / column;
        // cut the image into row x column pieces, row by row
        for (int i = 0; i < row; i++) {
            int xCoord = 0;
            for (int j = 0; j < column; j++) {
                // Each tile is cut at the running offsets, which stay inside the image because
                // width times column never exceeds the image width.
                Bitmap bitmapAdd = Bitmap.createBitmap(screen, xCoord, yCoord, width,
                        height);
                list.add(bitmapAdd);
                xCoord += width;
            }
            yCoord += height;
        }

        firstIV.setOnClickListener(this);
        secondIV.setOnClickListener(this);
        saveLay.setOnClickListener(this);
        swapLay.setOnClickListener(this);
        backbutton.setOnClickListener(this);

        firstIV.setImageBitmap(list.get(0));
        secondIV.setImageBitmap(list.get(1));

    }

    @Override
    public void onClick(View v) {
        // A tap on a preview shares the tile shown in that preview, index 0 or 1.
        if (v == firstIV) {

            // The share runs only inside the success callback, after the consume dialog resolves.
            CoinWallet.CoinWalletHolder.instance.showConsumeDialog(
                    MakeImagePart21.this, new CoinWallet.ConsumeCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                shareImage(MakeImagePart21.this, list.get(0));
                            }
                        }
                    });
        } else if (v == secondIV) {
            CoinWallet.CoinWalletHolder.instance.showConsumeDialog(
                    MakeImagePart21.this, new CoinWallet.ConsumeCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                shareImage(MakeImagePart21.this, list.get(1));
                            }
                        }
                    });
        }

        else if (v == backbutton) {
            onBackPressed();
        } else if (v == saveLay) {
            CoinWallet.CoinWalletHolder.instance.showConsumeDialog(
                    MakeImagePart21.this, new CoinWallet.ConsumeCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        // A fresh dialog is built for each successful save and kept in the field
                        // so onDestroy can dismiss it.
                        loadingDialog = new Dialog(MakeImagePart21.this);
                        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        loadingDialog.setContentView(R.layout.dialog_progress);
                        View view = loadingDialog.findViewById(R.id.pinview_anim);
                        Animation op = AnimationUtils.loadAnimation(MakeImagePart21.this,
                                R.anim.open_progress);
                        view.startAnimation(op);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        // Created on the thread running the callback, whose Looper then runs the
                        // delayed save.
                        handler = new Handler();
                        // the dialog cannot be cancelled during the 3000 ms wait. Any exception
                        // inside run is logged and shown, and the success toast is then skipped.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // The dialog is dismissed before saving, so a failure below
                                    // still leaves no progress dialog on screen.
                                    loadingDialog.dismiss();
                                    // saves exactly the first two tiles whatever the grid size.
                                    // flush is called before each save.
                                    for (int x = 0; x < 2; x++) {
                                        JsonUtils.flush(context, Context.MODE_PRIVATE);
                                        saveBitmap(list.get(x));
                                    }

                                    // The custom toast layout is inflated with no parent and shown
                                    // centred on screen.
                                    LayoutInflater inflater = getLayoutInflater();
                                    View layout = inflater.inflate(R.layout.toast_save,
                                            null);
                                    Toast toast = new Toast(context);
                                    TextView textview = (TextView) layout.findViewById(R.id.textView_toast);
                                    textview.setText("Save Successfully");
                                    toast.setView(layout);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    toast.show();
                                } catch (Exception e) {
                                    Log.e("run: ", "run: ", e);
                                    Toast.makeText(context, R.string.ninecut_save_error, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 3000);
                    }
                }


            });


        } else if (v == swapLay) {
            CoinWallet.CoinWalletHolder.instance.showConsumeDialog(
                    MakeImagePart21.this, new CoinWallet.ConsumeCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                // Only a successful consume advances the counter, so a declined
                                // dialog leaves the swap state unchanged.
                                swapCount++;
                                // The first swap shares tile 1 and switches both icons to their
                                // swapped images; the second shares tile 0, sets both icons to
                                // couple_inverted_v2 and resets the count.
                                if (swapCount == 1) {
                                    shareImage(MakeImagePart21.this, list.get(1));
                                    topIcon.setImageResource(R.drawable.couple_inverted_v2_1);
                                    bottomIcon.setImageResource(R.drawable.couple_inverted_v2_2);
                                } else if (swapCount == 2) {
                                    shareImage(MakeImagePart21.this, list.get(0));
                                    topIcon.setImageResource(R.drawable.couple_inverted_v2);
                                    bottomIcon.setImageResource(R.drawable.couple_inverted_v2);
                                    swapCount = 0;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Writes the tile under Pictures, named with the current time in milliseconds plus ".png"; the
     * writing itself is done by ImageSaver.
     */
    public void saveBitmap(Bitmap bmps) {
        ImageSaver.save(getContentResolver(), bmps, Environment.DIRECTORY_PICTURES, System
                .currentTimeMillis() + ".png");
    }

    /**
     * Uses the given activity for its content resolver, its package manager, toasts and starting
     * intents.
     */
    public static void shareImage(MakeImagePart21 makeImagePart21, Bitmap bitmap) {
        // insertImage returns null when the image cannot be stored, and that is checked before the
        // string is parsed into a Uri.
        String path = MediaStore.Images.Media.insertImage(makeImagePart21.getContentResolver(), bitmap, null, null);
        if (path == null) {
            Toast.makeText(makeImagePart21, R.string.ninecut_share_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(path);

        PackageManager packManager = makeImagePart21.getPackageManager();

        // A non-null launch intent is taken as proof that the target package is installed.
        if (packManager.getLaunchIntentForPackage("com.instagram.android") != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            try {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (Exception e) {
                Log.e("shareimage: ", "shareimage: ", e);
            }
            shareIntent.setType("image/jpeg");
            makeImagePart21.startActivity(shareIntent);
        } else {
            // Instagram is not installed: open its store page instead
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The store page is opened in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            makeImagePart21.startActivity(intent);

        }
    }

    @Override
    public void onDestroy() {
        // a save still waiting would run on this closed screen and leak its dialog window
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // loadingDialog is assigned before handler in the save callback, so it is never null
            // here.
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
