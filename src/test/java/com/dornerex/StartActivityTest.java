/*
 * Tests the StartActivity hub under Robolectric. freshProcess clears the auth client, empties the
 * wallet and re-runs MyApplication.onCreate, so each test begins like a new process. The tests
 * cover the coin count and its refresh on resume, and banner taps that open each tool. They also
 * cover the shop button, exit on a second back press, and the storage-permission request with its
 * settings fallback. The last test runs the config check, which registers a user with the local
 * server and switches the hub's state.
 */
package com.dornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.network.AuthManager;
import app.main.AppStateUpdater;
import app.main.iab.billing.CoinWallet;
import com.dornerex.android.bilingclient.activity.IabActivity;
import com.dornerex.bio.activity.StartBioActivity;
import com.dornerex.captionstatusshare.CaptionItemActivity;
import com.dornerex.fancy_text.FancyTextMainActivity;
import com.dornerex.insta_prank.SplashscreenActivity;
import com.dornerex.nine_cut.CalnoTraStartActivity;
import com.sun.net.httpserver.HttpServer;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

  /**
   * Both storage permissions; the first test grants them, the second leaves them denied.
   */
  private static final String[] STORAGE = {
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  @Before
  public void freshProcess() {
    AuthManager.Holder.INSTANCE.client = null;
    CoinWallet.CoinWalletHolder.instance.coins = 0;
    ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Removes the next started intent from Robolectric's queue, so each call sees a new one; returns
   * null when nothing was started.
   */
  private static String opened(StartActivity activity) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  /** Taps the banner page that shows the given tool, as a user does. */
  private static void tapBanner(StartActivity activity, int tool) {
    // The page for tool i is expected at adapter position i + 1, the position both scrolled to
    // here and clicked below.
    activity.bannerView.setCurrentItem(tool + 1, false);
    View decor = activity.getWindow().getDecorView();
    // Without a layout pass the RecyclerView binds no view holders, and
    // findViewHolderForAdapterPosition would return null.
    decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 1080, 1920);
    idle();
    // ViewPager2's first child is its inner RecyclerView.
    RecyclerView pages = (RecyclerView) activity.bannerView.getViewPager2().getChildAt(0);
    pages.findViewHolderForAdapterPosition(tool + 1).itemView.performClick();
  }

  @Test
  public void hubCreditsCoinsOpensEachToolTheShopAndExitsOnTheSecondBack() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
    StartActivity activity = controller.get();
    TextView coins = activity.findViewById(2131362422);
    // Coins were zeroed in freshProcess, so the 20 shown comes from the hub itself. After adding
    // 5, a pause and resume must show 25.
    assertEquals("20", coins.getText().toString());
    CoinWallet.CoinWalletHolder.instance.addCoins(5);
    controller.pause().resume();
    assertEquals("25", coins.getText().toString());

    assertEquals(5, activity.bannerItems.size());
    Class<?>[] tools = {SplashscreenActivity.class, FancyTextMainActivity.class,
        StartBioActivity.class, CaptionItemActivity.class, CalnoTraStartActivity.class};
    for (int i = 0; i < tools.length; i++) {
      tapBanner(activity, i);
      assertEquals(tools[i].getName(), opened(activity));
    }
    // With the page for tool 3 current, this view must open that tool, CaptionItemActivity.
    activity.bannerView.setCurrentItem(3 + 1, false);
    activity.findViewById(2131362280).performClick();
    assertEquals(CaptionItemActivity.class.getName(), opened(activity));

    activity.findViewById(R.id.buy_coins).performClick();
    assertEquals(IabActivity.class.getName(), opened(activity));

    // The first back press only shows the toast; the second finishes the activity.
    activity.onBackPressed();
    assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void withoutStoragePermissionATapAsksAndARefusalOffersTheSettings() {
    StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    // Storage was not granted here, so tapping tool 2 requests it with request code 21 instead of
    // opening the tool.
    tapBanner(activity, 2);
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
        shadowOf(activity).getNextStartedActivity().getAction());
    assertEquals(21, shadowOf(activity).getLastRequestedPermission().requestCode);
    // When both permissions are refused, a dialog appears, and its positive button opens this
    // app's details in the system settings.
    activity.onRequestPermissionsResult(21, STORAGE,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Please allow the requested permission, otherwise the function cannot be used.",
        shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
    assertEquals("package:" + activity.getPackageName(), settings.getDataString());
  }

  @Test
  public void configCheckRegistersShowsTheUserAndAppliesTheConfigState() throws Exception {
    HttpServer server = StandInServer.start();
    try {
      StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
      TextView tip = activity.findViewById(R.id.tipView);
      // Waits up to 15 s for the config check to finish, pumping the looper as in await below.
      await(() -> activity.pendingAction != null && activity.pendingAction.loaded);
      String userId = AuthManager.Holder.INSTANCE.getUserId();
      assertFalse(userId.isEmpty());
      assertEquals(userId, activity.subtitleView.getText().toString());
      assertEquals("Get Started", tip.getText().toString());
      assertEquals(View.VISIBLE, activity.countView.getVisibility());
      assertEquals(View.GONE, activity.bottomLayout.getVisibility());
      assertEquals(5, activity.bannerItems.size());
      assertNotNull(activity.pendingAction.config);

      // applyState(true) changes the tip, adds a sixth banner at index 5, shows the bottom layout
      // and hides the count.
      new AppStateUpdater(activity).applyState(true);
      assertEquals("Get Likes & Followers", tip.getText().toString());
      assertEquals(R.drawable.splash_02, activity.bannerItems.get(5).resId);
      assertEquals(View.VISIBLE, activity.bottomLayout.getVisibility());
      assertEquals(View.GONE, activity.countView.getVisibility());
    } finally {
      server.stop(0);
    }
  }

  /**
   * Same polling as RegistrationTest's await, with a 15000 ms deadline.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 15000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      idle();
      Thread.sleep(20);
    }
  }
}
