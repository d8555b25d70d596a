/*
 * Writes debug lines under SplashAnimation, naming the activity, when the animation starts and
 * when it ends. Repeats are ignored, and no views are changed.
 */
package app.main.anim;

import android.app.Activity;
import android.util.Log;
import android.view.animation.Animation;

/**
 * Listens to the splash title's fade. It only logs: the splash's own thread does the routing.
 */
public class SplashAnimationListener implements Animation.AnimationListener {

    /**
     * Held only so it can appear in the log text.
     */
    public final Activity activity;

    public SplashAnimationListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.d("SplashAnimation", "start " + activity);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d("SplashAnimation", "end " + activity);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
