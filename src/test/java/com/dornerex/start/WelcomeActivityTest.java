/*
 * Checks that the app's launcher entry is WelcomeActivity and that it opens StartActivity exactly
 * once. This happens either when the start button is tapped or by itself about a second after
 * launch.
 */
package com.dornerex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.dornerex.R;
import com.dornerex.StartActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

  /**
   * Resolving the launch intent from the package manager also checks that the manifest's launcher
   * activity is WelcomeActivity.
   */
  private static WelcomeActivity launch() {
    Intent main = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    assertEquals(WelcomeActivity.class.getName(), main.getComponent().getClassName());
    return Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
  }

  @Test
  public void startButtonOpensStartOnceAndTheDelayDoesNotOpenItAgain() {
    WelcomeActivity activity = launch();
    ShadowActivity shadow = shadowOf(activity);
    activity.findViewById(R.id.btnStart).performClick();
    assertEquals(StartActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    // Two seconds of looper time run any pending delayed open. Null proves that no second
    // StartActivity launch follows the tap.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertNull(shadow.getNextStartedActivity());
  }

  @Test
  public void withoutATapStartOpensByItselfAfterASecond() {
    WelcomeActivity activity = launch();
    ShadowActivity shadow = shadowOf(activity);
    // The 900 ms and 200 ms steps bracket the delay: nothing has started at 0.9 seconds, and
    // StartActivity has started by 1.1 seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    assertNull(shadow.getNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertEquals(StartActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
  }
}
