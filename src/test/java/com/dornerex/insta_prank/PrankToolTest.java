/*
 * Walks through the prank screens under Robolectric by following the Intent each one starts. The
 * splash routes by the introover flag in the ratecountvalue preferences, and the intro pages
 * through four slides. The main page checks two details and passes them on, and the status page
 * adds caption, likes, tags and comments. The post page shows them all and charges five coins
 * through the shared CoinWallet for each picture picked from content Uris registered with the
 * shadow resolver. The rating prompt counts reminders down.
 */
package com.dornerex.insta_prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.main.iab.billing.CoinWallet;
import com.dornerex.R;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrankToolTest {

  /**
   * Holds the introover, ratecount and ratedone keys these tests set and check.
   */
  private static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("ratecountvalue", Context.MODE_PRIVATE);
  }

  /**
   * Each call takes one recorded start off the activity's queue, so one start can be read only
   * once.
   */
  private static String nextScreen(Activity activity) {
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * The splash decides on its own thread. Joining that thread makes sure the next screen has been
   * started and the splash is finishing before either is checked.
   */
  private static String routeFromSplash() throws InterruptedException {
    SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
    splash.thread.join();
    assertTrue(splash.isFinishing());
    return nextScreen(splash);
  }

  @Test
  public void splashRoutesToTheIntroOnTheFirstRunThenToTheMainPage() throws Exception {
    assertEquals(IntroActivity.class.getName(), routeFromSplash());
    // Once the intro is marked as seen, the next splash goes to the main page, and that run also
    // sets ratecount to 3.
    prefs().edit().putInt("introover", 100).commit();
    assertEquals(MainPageActivity.class.getName(), routeFromSplash());
    assertEquals(3, prefs().getInt("ratecount", -1));
  }

  @Test
  public void introPagesThroughFourSlidesThenStarts() {
    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    assertEquals(4, ((LinearLayout) intro.findViewById(R.id.layoutDots)).getChildCount());
    // Each Next tap advances one slide, reaching pages 1, 2 and 3.
    for (int i = 1; i < 4; i++) {
      intro.findViewById(R.id.btn_next).performClick();
      assertEquals(i, ((ViewPager) intro.findViewById(R.id.viewPager)).getCurrentItem());
    }
    // On the last slide, Next reads Start and Skip is hidden.
    assertEquals(intro.getString(R.string.start), text(intro, R.id.btn_next));
    assertEquals(View.GONE, intro.findViewById(R.id.btn_skip).getVisibility());
    intro.findViewById(R.id.btn_next).performClick();
    assertEquals(MainPageActivity.class.getName(), nextScreen(intro));
    assertTrue(prefs().contains("introover"));

    IntroActivity skipped = Robolectric.buildActivity(IntroActivity.class).setup().get();
    skipped.findViewById(R.id.btn_skip).performClick();
    assertEquals(MainPageActivity.class.getName(), nextScreen(skipped));
    assertTrue(skipped.isFinishing());
  }

  @Test
  public void mainPageSendsTheDetailsOnAndOpensPolicyAndStore() {
    MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
    // The click handlers are called directly with a null View, so they must not read the view
    // passed in.
    main.procedclick(null);
    assertEquals("Empty Details", ShadowToast.getTextOfLatestToast());
    type(main, R.id.etNAMEText, "John");
    type(main, R.id.etNumberText, "john_doe");
    main.procedclick(null);
    Intent status = shadowOf(main).getNextStartedActivity();
    assertEquals(StatusPageActivity.class.getName(), status.getComponent().getClassName());
    assertEquals("John", status.getStringExtra("Name"));
    assertEquals("john_doe", status.getStringExtra("Number"));
    main.privy(null);
    assertEquals(PolicyAppActivity.class.getName(), nextScreen(main));
    main.rateus(null);
    // Rating opens a market details link and records ratedone.
    assertEquals("market://details?id=com.dornerex", shadowOf(main).getNextStartedActivity().getDataString());
    assertTrue(prefs().contains("ratedone"));
    // More apps opens a market search for the account_name string.
    main.moreapps(null);
    assertEquals("market://search?q=" + main.getString(R.string.account_name),
        shadowOf(main).getNextStartedActivity().getDataString());
  }

  /**
   * Builds the extras the main page was shown to pass, so the status page can start without going
   * through it.
   */
  private static Intent statusExtras() {
    return new Intent(RuntimeEnvironment.getApplication(), StatusPageActivity.class)
        .putExtra("Name", "John").putExtra("Number", "john_doe");
  }

  @Test
  public void statusPageNeedsCaptionLikesAndCommentsThenOpensThePost() {
    StatusPageActivity page = Robolectric.buildActivity(StatusPageActivity.class, statusExtras()).setup().get();
    assertEquals(page.getString(R.string.number) + ":john_doe", text(page, R.id.textView_number));
    type(page, R.id.editText_status, "Fun day");
    type(page, R.id.editText_comment, "7");
    // With likes still empty, the page refuses to go on and shows the toast.
    page.nextpg(null);
    assertEquals("Please Add Caption or Likes Count or Comment Count", ShadowToast.getTextOfLatestToast());
    type(page, R.id.editText_like, "120");
    type(page, R.id.editText_tag, "#fun");
    page.nextpg(null);
    Intent post = shadowOf(page).getNextStartedActivity();
    assertEquals(InstapageActivity.class.getName(), post.getComponent().getClassName());
    assertEquals("John", post.getStringExtra("Name"));
    assertEquals("john_doe", post.getStringExtra("Number"));
    assertEquals("Fun day", post.getStringExtra("Status"));
    assertEquals("#fun", post.getStringExtra("Tags"));
    assertEquals("120", post.getStringExtra("Likes"));
    assertEquals("7", post.getStringExtra("Comments"));
  }

  /**
   * Encodes a PNG of the given size and serves it at a content Uri ending in the width, so the two
   * pictures below, with widths 200 and 60, get distinct Uris.
   */
  private static Uri image(int width, int height) {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    Uri uri = Uri.parse("content://media/external/images/media/" + width);
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
        .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
    return uri;
  }

  /**
   * Sets exactly five coins, taps the view and confirms the charge, then expects an empty wallet.
   * It checks the request code and the ACTION_PICK intent inside the chooser, delivers the picked
   * Uri as the result, and returns the bitmap the view then shows.
   */
  private static Bitmap pickThroughWallet(InstapageActivity post, int viewId, int requestCode, Uri picked) {
    CoinWallet.CoinWalletHolder.instance.coins = 5;
    post.findViewById(viewId).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, CoinWallet.CoinWalletHolder.instance.coins);
    ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
    assertEquals(requestCode, pick.requestCode);
    Intent chooser = pick.intent;
    assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    return ((BitmapDrawable) ((ImageView) post.findViewById(viewId)).getDrawable()).getBitmap();
  }

  @Test
  public void postShowsTheDetailsEditsTheHeaderAndTakesCoinsForPictures() {
    Intent extras = new Intent(RuntimeEnvironment.getApplication(), InstapageActivity.class)
        .putExtra("Name", "John").putExtra("Number", "john_doe").putExtra("Status", "Fun day")
        .putExtra("Tags", "#fun").putExtra("Likes", "120").putExtra("Comments", "7");
    InstapageActivity post = Robolectric.buildActivity(InstapageActivity.class, extras).setup().get();
    assertEquals("john_doe", text(post, R.id.mobilenum));
    assertEquals("john_doe Fun day #fun", text(post, R.id.state));
    assertEquals("120 likes", text(post, R.id.likescont));
    assertEquals("View all 7 comments", text(post, R.id.commentscont));
    // The time line must read one digit followed by "minutes ago".
    assertTrue(text(post, R.id.times).matches("\\d minutes ago"));

    post.findViewById(R.id.headtxt_preview).performClick();
    assertEquals(View.VISIBLE, post.findViewById(R.id.editheadtxt).getVisibility());
    type(post, R.id.headtxt, "Best trip ever");
    ((ViewGroup) post.findViewById(R.id.headtxt).getParent()).getChildAt(1).performClick();
    assertEquals("Best trip ever", text(post, R.id.headtxt_preview));
    assertEquals(View.GONE, post.findViewById(R.id.editlayyyy).getVisibility());

    // A 200x100 picture comes back as 1080x540: the width goes to 1080 and the height scales by
    // the same factor, 100 × 1080 / 200 = 540.
    Bitmap photo = pickThroughWallet(post, R.id.testnewsize, 100, image(200, 100));
    assertEquals(1080, photo.getWidth());
    assertEquals(540, photo.getHeight());
    // The profile picture uses request code 1008 and only has to load.
    assertNotNull(pickThroughWallet(post, R.id.profimage, 1008, image(60, 60)));
  }

  private static RatemeActivity rateme(int ratecount) {
    // ratecount is written before the prompt starts, so the prompt sees the given count.
    prefs().edit().putInt("ratecount", ratecount).commit();
    return Robolectric.buildActivity(RatemeActivity.class).setup().get();
  }

  @Test
  public void ratemeCountsRemindersDownAndRateMarksItDone() {
    RatemeActivity prompt = rateme(3);
    // With 3 reminders left, the button shows the times8 string.
    assertEquals(prompt.getString(R.string.times8), text(prompt, R.id.cus_btnRemindLater));
    prompt.findViewById(R.id.cus_btnRemindLater).performClick();
    // A reminder tap lowers the count from 3 to 2 and moves on to the main page.
    assertEquals(2, prefs().getInt("ratecount", -1));
    assertEquals(MainPageActivity.class.getName(), nextScreen(prompt));
    assertTrue(prompt.isFinishing()); // back from the main page does not return to the prompt
    // With a count of 0, the remind-later button is hidden.
    assertEquals(View.GONE, rateme(0).findViewById(R.id.cus_btnRemindLater).getVisibility());

    // The first prompt is reused after its reminder tap, and Rate still works on it.
    prompt.findViewById(R.id.cus_btnRate).performClick();
    assertTrue(prefs().contains("ratedone"));
    assertEquals("market://details?id=com.dornerex", shadowOf(prompt).getNextStartedActivity().getDataString());
    // once rated, the prompt hands over to the main page and leaves the back stack
    RatemeActivity rated = rateme(1);
    assertEquals(MainPageActivity.class.getName(), nextScreen(rated));
    assertTrue(rated.isFinishing());
  }
}
