/*
 * Follows the app's own start-up chain. It builds the launch activity, then each activity the
 * previous one starts, until one starts nothing within the wait. It then measures, lays out and
 * draws that last screen's decor view into a 1080x1920 bitmap. The bitmap and the visible texts,
 * found by walking the view tree, are written into target.
 */
package com.dornerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServer;

/**
 * Starts the app in its host, Robolectric, as README says: the stand-in server, then the manifest's
 * launcher through the manifest's application, following the screens it opens by itself. It leaves
 * the resulting screen in target/screen.png and its visible texts in target/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

  @Test
  public void launch() throws Exception {
    HttpServer server = StandInServer.start();
    try {
      Intent next = RuntimeEnvironment.getApplication().getPackageManager()
          .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
      Activity activity = null;
      // Each started intent's component class is loaded by name and built with that intent. The
      // loop ends when a screen starts no further activity.
      while (next != null) {
        activity = Robolectric.buildActivity(
            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Waits up to 150 rounds, each moving the looper clock 20 ms and sleeping 20 ms, about 3 s
        // per screen. The condition also assigns next.
        for (int i = 0; i < 150 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
          Thread.sleep(20);
        }
      }
      // The exact measure and layout give the tree the bitmap's size before drawing; without them
      // nothing is laid out to draw.
      View decor = activity.getWindow().getDecorView();
      decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      decor.layout(0, 0, 1080, 1920);
      Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(bitmap));
      // The target directory must already exist, or FileOutputStream throws FileNotFoundException.
      try (FileOutputStream png = new FileOutputStream(new File("target", "screen.png"));
          PrintWriter texts = new PrintWriter(new File("target", "screen.txt"), "UTF-8")) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The first line of screen.txt is the final activity's class name.
        texts.println(activity.getClass().getName());
        printTexts(decor, texts);
      }
    } finally {
      server.stop(0);
    }
  }

  /**
   * Walks depth first and skips any view that is not VISIBLE along with its whole subtree. It
   * prints the text of each non-empty TextView, which includes subclasses such as Button.
   */
  private static void printTexts(View view, PrintWriter out) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }
}
