/*
 * Shows the welcome layout and hands over to StartActivity, finishing itself, when the start
 * button is tapped or one second after creation, whichever comes first. The tap handler and the
 * delayed goToStart launch the same activity, and goToStart checks isFinishing so only the first
 * takes effect. Permission results under request code 21 are answered by asking again while any
 * listed permission is still denied.
 */
package com.dornerex.start;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dornerex.StartActivity;
import com.play.fakefun.sta.R;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.main.util.ActivityHelper;
import lib.ui.activity.BaseActivity;

public class WelcomeActivity extends BaseActivity {

    /**
     * Checked and re-requested together under request code 21 in onRequestPermissionsResult.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public RelativeLayout startButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(this);
        startButton = findViewById(R.id.btnStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, StartActivity.class));
                finish();
            }
        });
        // The Handler takes the looper of the thread running onCreate, the UI thread, so goToStart
        // runs there after 1000 ms even if the button was tapped meanwhile.
        new Handler().postDelayed(this::goToStart, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes only reach the superclass.
        if (requestCode == 21){
            // Ask again while any of the required permissions is still missing
            boolean granted = true;
            // A null array leaves granted true, so nothing is requested again.
            if (this.permissions != null) {
                for (String permission : this.permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            // Every result that still lacks a permission triggers another request, so the prompt
            // repeats until all are granted.
            if (!granted){
                ActivityCompat.requestPermissions(this, this.permissions, 21);
            }
        }
    }

    public void goToStart() {
        // The start button may have opened StartActivity already.
        if (isFinishing()) return;
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
