/*
 * Asks the user to rate the app, with a remind-later button whose label depends on a "ratecount"
 * counter in the shared "ratecountvalue" preferences. Each remind click lowers the counter by one
 * and moves on to MainPageActivity, and at 0 the button is hidden, leaving rate as the only
 * choice. The rate button records "ratedone" and opens the store listing; once "ratedone" exists,
 * onResume sends each visit straight on to MainPageActivity.
 */
package com.dornerex.insta_prank;

import com.dornerex.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.main.util.ActivityHelper;

public class RatemeActivity extends Activity {
    public TextView remindButton, rateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rateme);

        ActivityHelper.setWindowFlags(RatemeActivity.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(RatemeActivity.this);

        final SharedPreferences prefs = getSharedPreferences("ratecountvalue", MODE_PRIVATE);
        remindButton = findViewById(R.id.cus_btnRemindLater);
        rateButton = findViewById(R.id.cus_btnRate);
        // Labels map 3 to times8, 2 to times9 and 1 to times10, and 0 hides the button; any other
        // stored value keeps the layout's own label and leaves the button visible.
        final int rateCount = prefs.getInt("ratecount", 0);
        if (rateCount == 3) {
            remindButton.setText(getString(R.string.times8));
        }

        if (rateCount == 2) {
            remindButton.setText(getString(R.string.times9));
        }
        if (rateCount == 1) {
            remindButton.setText(getString(R.string.times10));
        }
        if (rateCount == 0) {
            remindButton.setVisibility(View.GONE);
        }
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RatemeActivity activity = RatemeActivity.this;
                SharedPreferences prefs = activity.getSharedPreferences("ratecountvalue", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = prefs.edit();
                // Reads the stored value again on each click instead of using the one captured in
                // onCreate. It steps 3 to 2 to 1 to 0 and does nothing for other values.
                // MainPageActivity is started and this screen is finished, so back from the main
                // screen does not bring the prompt back to reopen it.
                final int rateCount = prefs.getInt("ratecount", 0);
                if (rateCount == 1) {
                    editor2.putInt("ratecount", 0);
                    editor2.apply();
                    activity.startActivity(new Intent(activity, MainPageActivity.class));
                    activity.finish();
                }
                if (rateCount == 2) {
                    editor2.putInt("ratecount", 1);
                    editor2.apply();
                    activity.startActivity(new Intent(activity, MainPageActivity.class));
                    activity.finish();
                }

                if (rateCount == 3) {
                    editor2.putInt("ratecount", 2);
                    editor2.apply();
                    activity.startActivity(new Intent(activity, MainPageActivity.class));
                    activity.finish();
                }
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = RatemeActivity.this;
                SharedPreferences prefs = getSharedPreferences("ratecountvalue", MODE_PRIVATE);
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // "ratedone" is saved before the store opens, so on return onResume finds it
                    // and moves on to the main page; it is saved even when no store app exists.
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putInt("ratedone", 100);
                    editor2.apply();
                    activity.startActivity(googlePlay);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show();
                }

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, including the first after onCreate, so a user who already rated
        // never stays on this screen.
        final SharedPreferences prefs = getSharedPreferences("ratecountvalue", MODE_PRIVATE);

        // Once "ratedone" exists, every resume starts MainPageActivity and closes this screen.
        if (!prefs.contains("ratedone")) {

        } else {
            Intent mainIntent = new Intent(RatemeActivity.this, MainPageActivity.class);
            RatemeActivity.this.startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Back only closes this screen; unlike remind-later it neither starts MainPageActivity nor
     * changes the counter.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

}
