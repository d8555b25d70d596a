/*
 * Collects a caption, likes, comments and optional tags for a mock post, shows the Name and Number
 * passed in by the previous screen, and forwards all six values with a transition type to
 * InstapageActivity. The public methods taking a View act as click handlers: one validates the
 * input and moves on, one searches the store, and one opens the rating page. Rating stores
 * "ratedone" in the "ratecountvalue" preferences that SplashscreenActivity checks at launch.
 */
package com.dornerex.insta_prank;

import com.dornerex.R;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.logging.clicks.ClickLogger;
import app.main.anim.TransitionType;
import app.main.util.ActivityHelper;
import lib.ui.activity.BaseActivity;

public class StatusPageActivity extends BaseActivity {
    public EditText statusInput, commentsInput, likesInput, tagsInput;
    public TextView numberView, nameView;
    /**
     * Extras of the launching intent; onCreate and nextpg call getString on it directly, so the
     * intent must carry extras, and a missing Name or Number key is shown and forwarded as null.
     */
    public Bundle extras;

    /**
     * Searches the store using the text of R.string.more_app; when no app handles the market
     * scheme, a toast is shown instead.
     */
    public void moreapps(View view) {
        ClickLogger.log("moreapps: ", view, "moreapps: ");
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://search?q=" + getString(R.string.more_app)));
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(StatusPageActivity.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
        }
    }

    public void nextpg(View view) {
        ClickLogger.log("nextpg: ", view, "nextpg: ");
        // Caption, likes and comments must each be non-empty, while tags may be blank. For
        // example, caption "Hi", likes "10" and comments "" give the toast and the screen stays
        // open.
        if (statusInput.getText().length() > 0 && likesInput.getText().length() > 0 && commentsInput.getText().length() > 0) {

            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            Intent intent = new Intent(StatusPageActivity.this, InstapageActivity.class);
            intent.putExtra("Name", extras.getString("Name"));
            intent.putExtra("Number", extras.getString("Number"));
            intent.putExtra("Status", statusInput.getText().toString());
            intent.putExtra("Tags", tagsInput.getText().toString());
            intent.putExtra("Likes", likesInput.getText().toString());
            intent.putExtra("Comments", commentsInput.getText().toString());

            // Extra keys for the transition kind and its label, sent alongside the scene
            // transition options.
            intent.putExtra("anim_type", TransitionType.SLIDEJAVA);
            intent.putExtra("anim_title", "Slide By Java Code");

            startActivity(intent, options.toBundle());
        } else {
            Toast.makeText(getApplicationContext(), "Please Add Caption or Likes Count or Comment Count", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        ActivityHelper.setWindowFlags(StatusPageActivity.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(StatusPageActivity.this);
        tagsInput = findViewById(R.id.editText_tag);
        statusInput = findViewById(R.id.editText_status);
        commentsInput = findViewById(R.id.editText_comment);
        likesInput = findViewById(R.id.editText_like);
        nameView = findViewById(R.id.textView_name);
        numberView = findViewById(R.id.textView_number);
        extras = getIntent().getExtras();

        LinearLayout modeSwitch = findViewById(R.id.modeSwitch);

        // Bundle.getString returns null for an absent key, so a missing Name shows the label
        // followed by ":null".
        nameView.setText(getString(R.string.name) + ":" + extras.getString("Name"));
        numberView.setText(getString(R.string.number) + ":" + extras.getString("Number"));

        // When the caption loses focus, the keyboard is hidden and an empty caption is filled with
        // R.string.time, so leaving the field never leaves it blank.
        statusInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(statusInput.getWindowToken(), 0);
                    if (statusInput.getText().length() <= 0) {
                        statusInput.setText(getString(R.string.time));
                    }

                }
            }
        });

        // The watcher only logs the text around each change and does not alter it.
        statusInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("afterTextChanged:", "afterTextChanged:" + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("beforeTextChanged: ", "beforeTextChanged: " + s + start + count + after);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                s.length();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the caption held focus, clearing it fires the focus listener, which may fill an empty
        // caption with the default text.
        statusInput.clearFocus();
        commentsInput.clearFocus();
        likesInput.clearFocus();
        tagsInput.clearFocus();
    }

    public void rateus(View view) {
        Log.d("rateus: ", "rateus: " + view);
        final SharedPreferences ratecountvalue = getSharedPreferences("ratecountvalue", Activity.MODE_PRIVATE);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        try {
            SharedPreferences.Editor editor = ratecountvalue.edit();
            // Stored before the store is launched and inside the try, so the flag is kept even
            // when no market app is found; at launch only its presence is checked, not the value
            // 100.
            editor.putInt("ratedone", 100);
            editor.apply();
            startActivity(i);
        } catch (
                ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
