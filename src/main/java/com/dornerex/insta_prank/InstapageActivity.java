/*
 * Shows a mock photo post built from intent extras: the number as account name, a caption of
 * number, status and tags, like and comment counts, and a random age of 0 to 9 minutes. A caption
 * editor made of two panels is opened by headtxt and closed by doneclick or back, copying the
 * EditText into a preview line. Both image pickers first go through the coin wallet consume dialog
 * and open the gallery chooser only on reward; onActivityResult tells them apart by request code,
 * setting the profile image as is and scaling the post image to a 1080-pixel longer side.
 */
package com.dornerex.insta_prank;

import com.dornerex.R;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import androidx.appcompat.app.AppCompatActivity;

import app.core.logging.clicks.ClickLogger;
import app.main.iab.billing.CoinWallet;
import app.main.util.ActivityHelper;

public class InstapageActivity extends AppCompatActivity {




    public TextView captionText, numberText, likesText, commentsText, timeText, previewText;

    public String tagsHtml;
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instapage);

        ActivityHelper.setWindowFlags(InstapageActivity.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(InstapageActivity.this);

        captionText = findViewById(R.id.state);
        numberText = findViewById(R.id.mobilenum);
        likesText = findViewById(R.id.likescont);
        commentsText = findViewById(R.id.commentscont);
        timeText = findViewById(R.id.times);
        messageInput = findViewById(R.id.headtxt);
        previewText = findViewById(R.id.headtxt_preview);
        overlayPanel = findViewById(R.id.editlayyyy);
        editPanel = findViewById(R.id.editheadtxt);

        // Both panels start hidden; onBackPressed relies on the overlay panel being only VISIBLE
        // or GONE, which are the only values this class sets.
        editPanel.setVisibility(View.GONE);
        overlayPanel.setVisibility(View.GONE);
        //get passed bundle
        if(!getIntent().getExtras().isEmpty()){
            // extras is assigned only when the intent bundle has entries, so with an empty bundle
            // it stays null and the blocks guarded by extras != null are skipped.
            extras = getIntent().getExtras();
        }


        if (extras != null) {

            /*Getting Extras form Intent */
            numberText.setText(extras.getString("Number"));
            // Tags are wrapped in placeholder markers, then each marker becomes a font tag; for
            // Tags "#sun #sea" the result is "<font color='#0F3A64'>#sun #sea</font>".
            String s = "<(>" + extras.getString("Tags") + "<)>";

            tagsHtml = s.replace("<(>","<font color='#0F3A64'>");
        }
        tagsHtml = tagsHtml.replace("<)>","</font>");

        if (extras != null) {
            // Html.fromHtml renders the number in bold, then the status, then the coloured tags,
            // e.g. Number "sam" and Status "hi" give "sam hi #sun #sea" with "sam" bold.
            captionText.setText(Html.fromHtml("<b>" + extras.getString("Number") + "</b> " + extras.getString("Status") + " " + tagsHtml));
            likesText.setText(extras.getString("Likes") + " " + "likes");
            commentsText.setText("View all " + extras.getString("Comments") + " comments");
        }

        Random r = new Random();
        // nextInt(10) returns 0 to 9, so the label runs from "0 minutes ago" to "9 minutes ago"
        // and changes on each creation.
        int res = r.nextInt(10);
        timeText.setText(res + " minutes ago");


        SharedPreferences prefs = getSharedPreferences("ratecountvalue", MODE_PRIVATE);

        if (!prefs.contains("ratedone")) {
            if (!prefs.contains("firstlaunch")) {

            } else {

            }
        }

    }
    public Bundle extras;
    public EditText messageInput;
    public FrameLayout editPanel,overlayPanel;

    /**
     * Commits the typed caption to the preview and closes both panels; unlike back, the typed text
     * is kept.
     */
    public void doneclick(View view) {
        ClickLogger.log("doneclick: ",view,"doneclick: ");
        previewText.setText(messageInput.getText().toString());
        editPanel.setVisibility(View.GONE);
        overlayPanel.setVisibility(View.GONE);

    }

    /**
     * Opens the editor and shows the current EditText text in the preview at once, before any
     * change is made.
     */
    public void headtxt(View view) {
        ClickLogger.log("headtxt: ",view,"headtxt: ");
        editPanel.setVisibility(View.VISIBLE);
        overlayPanel.setVisibility(View.VISIBLE);
        previewText.setText(messageInput.getText().toString());

    }

    /**
     * "firstlaunch" is written before the dialog, so it is stored even when no reward follows;
     * request code 100 routes the picked image to the scaling branch.
     */
    public void imgchoose(View view) {
        Log.d("imgchoose: ","imgchoose: "+view);
        SharedPreferences prefs = getSharedPreferences("ratecountvalue", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("firstlaunch", 100);
        editor.apply();

        CoinWallet.CoinWalletHolder.instance.showConsumeDialog(this, new CoinWallet.ConsumeCallback() {
            @Override
            public void onResult(boolean isOnReward) {
                if (isOnReward){
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
                }
            }

        });

    }


    /**
     * Same reward-gated picker as imgchoose but with request code 1008, which sets the profile
     * image without scaling and writes no preference.
     */
    public void prfimg(View view) {
        ClickLogger.log("prfimg: ",view,"prfimg: ");

        CoinWallet.CoinWalletHolder.instance.showConsumeDialog(this, new CoinWallet.ConsumeCallback() {
            @Override
            public void onResult(boolean isOnReward) {
                if (isOnReward){
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1008);

                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch needs RESULT_OK and a non-null data URI, so a cancelled pick changes
        // nothing.
        if (requestCode == 1008
                && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {

                ImageView imageView = findViewById(R.id.profimage);
                // The full-size bitmap is loaded; on IOException it is logged and the profile
                // image stays as it was.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                Log.e("Errores", "onActivityResult: ", e);
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK && data != null && data.getData() != null) {


            try {

                ImageView testnewsize = findViewById(R.id.testnewsize);
                InputStream inputStream = getContentResolver().openInputStream(data.getData());

/*Lets decode bitmap from inputstream*/
                Bitmap image = BitmapFactory.decodeStream(inputStream);
                // The stream is closed right after decoding, as the bitmap no longer needs it.
                inputStream.close();


                /*Get current dimensions AND the desired bounding box*/
                int width = image.getWidth();
                int height = image.getHeight();
                int bounding = 1080;

/*Determine how much to scale: the longer side is set to the bounding
  size and the other side keeps the aspect ratio. This way the image
  always stays inside the bounding box AND either x/y axis touches it.  */
                float xScale = ((float) width) / height;
                // The ratio picks the case: 4000x3000 gives 1.333, so width 1080 and height
                // (int)(1080/1.333) = 810; 3000x4000 gives 0.75, so height 1080 and width 810; a
                // square becomes 1080x1080. Smaller images are enlarged the same way.
                if (xScale > 1) {
                    width = bounding;
                    height = (int) (width / xScale);
                }
                if (xScale < 1) {
                    height = bounding;
                    width = (int) (height * xScale);
                }
                if (xScale == 1) {
                    width = bounding;
                    height = bounding;
                }

/*Create a new bitmap from the original bitmap,
scaled to the desired size.*/
                Bitmap second = Bitmap.createScaledBitmap(image, width, height, true);
                // createScaledBitmap with filter true smooths the resize; the scaled copy is what
                // the post image shows.
                testnewsize.setImageBitmap(second);


            } catch (IOException e) {
                Log.e("Error", "onActivityResut: ", e);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back while editing discards the draft: the preview is reset to the editfound string and
        // the panels close; only back with the editor closed leaves the screen.
        if(overlayPanel.getVisibility() == View.VISIBLE){
            previewText.setText(getString(R.string.editfound));
            editPanel.setVisibility(View.GONE);
            overlayPanel.setVisibility(View.GONE);

        }else if(overlayPanel.getVisibility() == View.GONE){
            finish();
        }
    }
}
