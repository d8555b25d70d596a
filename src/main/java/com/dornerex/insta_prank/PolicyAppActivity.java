/*
 * Shows the policy layout full screen, with content transitions requested for the window.
 */
package com.dornerex.insta_prank;

import com.dornerex.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.main.util.ActivityHelper;

public class PolicyAppActivity extends Activity {
    @Override public void onCreate (Bundle savedInstanceState){
        // requestFeature has to run before any content is set, which is why it comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_policy);

        ActivityHelper.setWindowFlags(PolicyAppActivity.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(PolicyAppActivity.this);
    }
}
