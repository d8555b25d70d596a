/*
 * Shows a splash layout, starts a drop animation on one container and a fade-in on the title, then
 * picks the next screen on a background thread. The thread reads the private "ratecountvalue"
 * preferences: with "ratedone" it opens MainPageActivity, without "introover" it opens
 * IntroActivity, and otherwise it opens MainPageActivity, first storing ratecount 3 when
 * "firstlaunch" is missing. The fade animation gets a SplashAnimationListener built on this
 * activity. The splash finishes once the thread has started the next screen.
 */
package com.dornerex.insta_prank;

import com.dornerex.R;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.anim.SplashAnimationListener;
import app.main.util.ActivityHelper;

/**
 * this class is used for splashscreen
 */
public class SplashscreenActivity extends Activity {
    /**
     * Written only by NextScreenThread, which stores it under "ratecount" in the same preferences
     * file.
     */
    public int rateCount;
    /**
     * Holds the down_splash animation while that is started, then is replaced by the map
     * animation, which is only loaded and reset here.
     */
    public Animation splashAnimation;
    public Thread thread;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();

        // Requests a 32-bit RGBA surface for the window once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setWindowFlags(SplashscreenActivity.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(SplashscreenActivity.this);
        // Must come before setContentView; requesting a window feature after content is set throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splashscreen);
        Animation fadeAnimation = AnimationUtils.loadAnimation(SplashscreenActivity.this,
                R.anim.fade_in);
        fadeAnimation.reset();
        splashAnimation = AnimationUtils.loadAnimation(SplashscreenActivity.this,
                R.anim.down_splash);
        splashAnimation.reset();
        LinearLayout splashLayout = findViewById(R.id.linear1);
        splashLayout.clearAnimation();
        splashLayout.startAnimation(splashAnimation);
        splashAnimation = AnimationUtils.loadAnimation(SplashscreenActivity.this,
                R.anim.map);
        splashAnimation.reset();
        TextView titleView = findViewById(R.id.titlee);
        titleView.clearAnimation();
        titleView.startAnimation(fadeAnimation);

        // The thread below is started right away and does not wait for either animation or this
        // listener.
        fadeAnimation.setAnimationListener(new SplashAnimationListener(this));
        thread = new NextScreenThread();
        thread.start();
    }

    public class NextScreenThread extends Thread {
        @Override
        public void run() {
            // StatusPageActivity.rateus writes "ratedone" to this same file, so after rating,
            // every launch goes straight to the main page.
            final SharedPreferences ratecountvalue = getSharedPreferences("ratecountvalue", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = ratecountvalue.edit();
            // Only the presence of each key is tested; the stored values are never read here.
            if (ratecountvalue.contains("ratedone")) {
                Intent it = new Intent(SplashscreenActivity.this, MainPageActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(it);
            } else {
                if (!ratecountvalue.contains("introover")) {
                    Intent it = new Intent(SplashscreenActivity.this, IntroActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(it);

                } else {
                    if (!ratecountvalue.contains("firstlaunch")) {
                        // whenever "firstlaunch" is absent, ratecount is set back to 3. apply()
                        // updates the in-memory prefs at once and writes to disk in the
                        // background.
                        rateCount = 3;
                        editor2.putInt("ratecount", rateCount);
                        editor2.apply();
                        Intent it = new Intent(SplashscreenActivity.this, MainPageActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(SplashscreenActivity.this, MainPageActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(it);
                    }
                }
            }
            // Runs after whichever screen was started, so the splash is not left on the back
            // stack.
            finish();
        }
    }


}
