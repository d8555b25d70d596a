/*
 * Collects a name and a number and, when both are non-empty, opens StatusPageActivity with them as
 * extras plus a transition type and title, started with a scene-transition animation bundle. Other
 * buttons open this package's store listing, recording "ratedone" in the shared "ratecountvalue"
 * preferences, run a store search by the account name string, or open the policy screen.
 */
package com.dornerex.insta_prank;

import com.dornerex.R;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.logging.clicks.ClickLogger;
import app.main.anim.TransitionType;
import app.main.util.ActivityHelper;

public class MainPageActivity extends AppCompatActivity {

    public EditText nameInput, numberInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage);

        ActivityHelper.setWindowFlags(MainPageActivity.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(MainPageActivity.this);

        nameInput = findViewById(R.id.etNAMEText);
        numberInput = findViewById(R.id.etNumberText);

    }



    public void procedclick(View view) {
        ClickLogger.log("procedclick: ",view,"procedclick: ");
        // Both fields need at least one character, spaces included; otherwise only a toast shows
        // and nothing starts.
        if (numberInput.getText().length() > 0 && nameInput.getText().length() > 0) {
            // The options bundle is built from this activity and passed to startActivity so the
            // move to the status page is animated.
            Bundle option = ActivityOptions.makeSceneTransitionAnimation(MainPageActivity.this).toBundle();
            Intent inte = new Intent(MainPageActivity.this, StatusPageActivity.class);
            inte.putExtra("Name", nameInput.getText().toString());
            inte.putExtra("Number", numberInput.getText().toString());
            // The transition type and its title travel as extras next to the name and number.
            inte.putExtra("anim_type", TransitionType.SLIDEJAVA);
            inte.putExtra("anim_title", "Slide By Java Code");
            startActivity(inte, option);
        } else {
            Toast.makeText(getApplicationContext(), "Empty Details", Toast.LENGTH_LONG).show();
        }
    }

    public void rateus(View view) {
        Log.d("rateus: ", "rateus: " + view);
        SharedPreferences prefs = getSharedPreferences("ratecountvalue", MODE_PRIVATE);
        // The market scheme is handled by an installed store app; without one, startActivity
        // throws ActivityNotFoundException and a toast shows instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // "ratedone" is written before startActivity, so it is stored even when no store app
            // is found; RatemeActivity.onResume then skips straight to this screen.
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putInt("ratedone", 100);
            editor2.apply();
            startActivity(googlePlay);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(MainPageActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public void privy(View view) {
        Log.d("privy: ", "privy: " + view);
        Intent privi = new Intent(this, PolicyAppActivity.class);
        startActivity(privi);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    public void moreapps(View view) {
        ClickLogger.log("moreapps: ",view,"moreapps: ");

        try {

            // The search query is the account_name string; a missing store app gives the same kind
            // of toast as rateus, with a generic message.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + getString(R.string.account_name))));
        } catch (ActivityNotFoundException i) {
            Toast.makeText(MainPageActivity.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
        }

    }

}
