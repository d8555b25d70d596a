/*
 * Writes one debug line under the tag ClickLogger. A null view is written as "no view", otherwise
 * as "view " followed by its id.
 */
package app.core.logging.clicks;

import android.util.Log;
import android.view.View;

/** Logs a click: the tag, the clicked view's id and a message. */
public final class ClickLogger {

  private static final String TAG = "ClickLogger";

  private ClickLogger() {}

  public static void log(String tag, View view, String message) {
    Log.d(TAG, tag + (view == null ? "no view" : "view " + view.getId()) + " " + message);
  }
}
