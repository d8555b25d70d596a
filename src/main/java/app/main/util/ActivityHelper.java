/*
 * Static helpers that use nothing but the activity's window.
 */
package app.main.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * The window helper every screen calls right after setContentView: first the window flags, then the
 * system-bar setup. It touches only the window's attributes, never the decor view, so a screen may
 * still call requestWindowFeature after it.
 */
public final class ActivityHelper {

  private ActivityHelper() {}

  /** Adds the given WindowManager.LayoutParams flags to the activity's window. */
  public static void setWindowFlags(Activity activity, int flags) {
    // addFlags keeps flags already set and only adds these ones.
    activity.getWindow().addFlags(flags);
  }

  /** Lets the window draw the system-bar backgrounds and makes the status bar transparent. */
  public static void setupActivity(Activity activity) {
    Window window = activity.getWindow();
    // The status bar colour has no effect while FLAG_TRANSLUCENT_STATUS is set, so that flag is
    // cleared first.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    // setStatusBarColor works only while the window draws the system-bar backgrounds, so this flag
    // must be added before the colour is set.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.TRANSPARENT);
  }
}
