/*
 * Exercises the downloader's HomeActivity and the screens it opens, under Robolectric, with real
 * files in external storage. The Download tab is driven end to end. A link is pasted, and the
 * lookup is paid for with coins through a confirmation dialog. A local HTTP server started by
 * StandInServer answers from a temp folder named by the standin.posts property, and the saved
 * video is compared byte for byte. The Photo and Video tabs are fed files written into
 * .Insta/.Image and .Insta/.Video, then checked for order, opening, sharing, deleting, pinch zoom
 * and playback.
 */
package com.dornerex.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.main.iab.billing.CoinWallet;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.dornerex.R;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import common.util.JsonUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * This is the root folder whose .Image and .Video subfolders the tests write into and list.
   */
  private final File insta = new File(Environment.getExternalStorageDirectory(), ".Insta");

  @Before
  public void setUp() {
    ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    // Granted before any screen starts, so reading and writing under .Insta is permitted.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Starts HomeActivity and moves the pager, found by literal id, to the given tab: 0 Download, 1
   * Video, 2 Photo, by the titles checked below. Idling lets the chosen page attach its list.
   */
  private HomeActivity home(int tab) {
    HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    ((ViewPager) activity.findViewById(2131362222)).setCurrentItem(tab);
    idle();
    return activity;
  }

  /**
   * Creates the folder if needed, writes the bytes and sets the modification time. The Photo tab
   * orders files by this time, newest first.
   */
  private static File write(File dir, String name, byte[] bytes, long modified) throws Exception {
    dir.mkdirs();
    File file = new File(dir, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(bytes);
    }
    file.setLastModified(modified);
    return file;
  }

  /**
   * Produces a real 40x20 JPEG, so image decoding yields a bitmap whose size assertSize can check.
   */
  private static byte[] jpeg() {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    return out.toByteArray();
  }

  /**
   * Clicks a button of the latest android.app.AlertDialog, then drains the looper so the click's
   * effects land before the next assertion.
   */
  private static void clickDialogButton(int which) {
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
    idle();
  }

  @Test
  public void homeShowsDownloadVideoAndPhotoTabs() {
    HomeActivity activity = home(0);
    TabLayout tabs = activity.findViewById(2131362363);
    assertEquals(3, tabs.getTabCount());
    assertEquals("Download", tabs.getTabAt(0).getText().toString());
    assertEquals("Video", tabs.getTabAt(1).getText().toString());
    assertEquals("Photo", tabs.getTabAt(2).getText().toString());
    assertNotNull(activity.findViewById(R.id.downloadButton));
  }

  @Test
  public void downloadTabLooksUpAPostAndSavesItsVideo() throws Exception {
    File posts = Files.createTempDirectory("posts").toFile();
    // Vid1.jpg and Vid1.mp4 carry the post id used in the link pasted below, and their folder is
    // handed to the server through the system property.
    write(posts, "Vid1.jpg", jpeg(), 0);
    byte[] clip = "not really a video".getBytes();
    write(posts, "Vid1.mp4", clip, 0);
    System.setProperty("standin.posts", posts.getPath());
    // Stored as the post_url parameter, so the lookup goes to the local server on port 8765.
    JsonUtils.setParam(app, "post_url", "http://127.0.0.1:8765/p/");
    // Five coins pay for exactly the one lookup that lookUp confirms.
    CoinWallet.CoinWalletHolder.instance.addCoins(5);
    HttpServer server = StandInServer.start();
    // The finally block stops the server even when an assertion fails, which frees the port for
    // the next test.
    try {
      HomeActivity activity = home(0);
      ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
          .setPrimaryClip(ClipData.newPlainText("link", "http://127.0.0.1:8765/p/Vid1/?utm_source=ig_web_copy_link"));
      activity.findViewById(R.id.pasteButton).performClick();
      EditText urlInput = activity.findViewById(R.id.urlInput);
      assertEquals("http://127.0.0.1:8765/p/Vid1/?utm_source=ig_web_copy_link", urlInput.getText().toString());

      lookUp(activity);
      // Only the video option is offered for this post.
      assertEquals(View.GONE, activity.findViewById(R.id.imageLayout).getVisibility());
      activity.findViewById(R.id.videoLayout).performClick();
      idle();

      // Exactly one file lands in .Video and holds the served bytes unchanged. Afterwards the
      // input is cleared and the pager has moved to the Video tab.
      File[] saved = new File(insta, ".Video").listFiles();
      assertEquals(1, saved.length);
      assertArrayEquals(clip, Files.readAllBytes(saved[0].toPath()));
      assertEquals("", urlInput.getText().toString());
      assertEquals(1, ((ViewPager) activity.findViewById(2131362222)).getCurrentItem());
    } finally {
      server.stop(0);
    }
  }

  /** Taps Download, pays the 5 coins and waits until the "Checking URL" dialog closes. */
  private static void lookUp(HomeActivity activity) throws InterruptedException {
    activity.findViewById(R.id.downloadButton).performClick();
    idle();
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    // Taken right after the confirmation, so this is the "Checking URL" dialog.
    android.app.Dialog checking = ShadowDialog.getLatestDialog();
    // The lookup runs on other threads over a real socket. The test therefore polls for up to 10
    // s, sleeping 20 ms and draining the looper each round so the response can be delivered.
    for (long end = SystemClock.uptimeMillis() + 10000; checking.isShowing() && SystemClock.uptimeMillis() < end; ) {
      Thread.sleep(20);
      idle();
    }
    assertFalse(checking.isShowing());
    // the lookup's request queue stops once its request has finished
    for (int i = 0; i < 250 && volleyThreads() > 0; i++) Thread.sleep(20);
    // The wait above allows up to 250 × 20 ms = 5 s for the dispatcher threads to exit before this
    // check.
    assertEquals(0, volleyThreads());
  }

  /**
   * Counts live Volley dispatcher threads in the whole JVM by their type, which shows whether a
   * request queue is still running.
   */
  private static long volleyThreads() {
    return Thread.getAllStackTraces().keySet().stream()
        .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
  }

  @Test
  public void lookUpOfAPostTheServerLacksClosesTheDialogAndOffersNothing() throws Exception {
    // An empty posts folder, so the post id asked for below cannot be found.
    System.setProperty("standin.posts", Files.createTempDirectory("posts").toString());
    JsonUtils.setParam(app, "post_url", "http://127.0.0.1:8765/p/");
    CoinWallet.CoinWalletHolder.instance.addCoins(5);
    HttpServer server = StandInServer.start();
    try {
      HomeActivity activity = home(0);
      ((EditText) activity.findViewById(R.id.urlInput)).setText("http://127.0.0.1:8765/p/Gone1/");
      lookUp(activity);
      assertEquals("Problem to check URL..!! Please try again.", ShadowToast.getTextOfLatestToast());
      // After the failed lookup the progress area is INVISIBLE, not GONE.
      assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressLayout).getVisibility());
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void downloadRejectsEmptyAndForeignLinksAndNoNetwork() {
    // Three attempts at 5 coins each, one per input, so every confirmation can be paid.
    CoinWallet.CoinWalletHolder.instance.addCoins(15);
    HomeActivity activity = home(0);
    EditText urlInput = activity.findViewById(R.id.urlInput);
    // Inputs pair with toasts by index. The first is empty, the second has a foreign host, and the
    // third is well formed and fails only for lack of a network.
    String[] inputs = {"", "https://example.com/p/abc/", "https://www.instagram.com/p/abc/"};
    String[] toasts = {"Enter Instagram Video or Photo URL", "Enter valid Instagram Video or Photo URL",
        "You are not connected to internet..!!"};
    // Clearing the active network is what makes the third, well-formed link fail.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    for (int i = 0; i < inputs.length; i++) {
      urlInput.setText(inputs[i]);
      activity.findViewById(R.id.downloadButton).performClick();
      idle();
      clickDialogButton(DialogInterface.BUTTON_POSITIVE);
      assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
    }
  }

  /** Drawn as LaunchApp draws: thumbnails and the full-screen view show the saved 40x20 picture. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void photoTabListsNewestFirstOpensSharesAndDeletes() throws Exception {
    File dir = new File(insta, ".Image");
    // Modification times set the order. 2.jpg is newer, so it becomes row 0. notes.txt is newest
    // but is not listed, which leaves 2 rows.
    File old = write(dir, "1.jpg", jpeg(), 1_000_000L);
    File recent = write(dir, "2.jpg", jpeg(), 2_000_000L);
    write(dir, "notes.txt", new byte[1], 3_000_000L);
    HomeActivity activity = home(2);
    RecyclerView list = activity.findViewById(R.id.recycler_view);
    assertEquals(2, list.getAdapter().getItemCount());
    View first = list.getChildAt(0);
    // The thumbnail decodes to the source's 40x20 size.
    assertSize(((android.widget.ImageView) first.findViewById(R.id.imgThumbnail)).getDrawable());

    first.findViewById(R.id.imgThumbnail).performClick();
    Intent open = shadowOf(activity).getNextStartedActivity();
    assertEquals(FullScreenImageActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(recent.getAbsolutePath(), open.getStringExtra("ImageURL"));

    FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, open).setup().get();
    // The zoomable view is found by literal id.
    ZoomableImageView image = full.findViewById(2131361798);
    assertSize(image.getDrawable());
    // Measured to 400x800, so its centre is at (200, 400), where pinch puts both fingers.
    image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    // The fingers start 100 px either side of the centre and end 300 px each way. The growing span
    // must push currentScale above 1.
    pinch(image, 100, 300);
    assertTrue(image.currentScale > 1.0F);

    first.findViewById(R.id.linearShare).performClick();
    // Share starts a chooser. The real share intent is its EXTRA_INTENT, and it carries the newest
    // file's Uri.
    Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Uri.fromFile(recent), share.getParcelableExtra(Intent.EXTRA_STREAM));

    first.findViewById(R.id.linearDelete).performClick();
    idle();
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // Only the tapped, newest file is removed. The list drops to 1 row and a toast reports the
    // deletion.
    assertFalse(recent.exists());
    assertTrue(old.exists());
    assertEquals(1, list.getAdapter().getItemCount());
    assertEquals("Image has been deleted successfully..!!", ShadowToast.getTextOfLatestToast());
  }

  private static void assertSize(android.graphics.drawable.Drawable picture) {
    assertNotNull(picture);
    assertEquals(40, picture.getIntrinsicWidth());
    assertEquals(20, picture.getIntrinsicHeight());
  }

  /** Two fingers at the view's centre moving apart from `from` to `to` pixels. */
  private static void pinch(View view, int from, int to) {
    long t = SystemClock.uptimeMillis();
    MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    props[1].id = 1;
    // The first finger goes down alone at (200, 400 - from).
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400 - from, 0));
    // The loop steps in 20 px. With from 100 and to 300 that gives d = 100, 120, … 300, which is
    // eleven events.
    for (int d = from; d <= to; d += 20) {
      MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
      coords[0].x = coords[1].x = 200;
      coords[0].y = 400 - d;
      coords[1].y = 400 + d;
      // The first step puts pointer index 1 down, shifted into the action's pointer-index bits.
      // Every later step is a MOVE carrying both pointers.
      int action = d == from ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
      // Event time advances by d ms, so each event comes after the previous one.
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + d, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
  }

  @Test
  public void videoTabOpensThePlayerWhichPlaysAndPauses() throws Exception {
    // The content does not matter, since the shadowed VideoView only records the Uri and the play
    // state.
    File video = write(new File(insta, ".Video"), "1.mp4", new byte[16], 1_000_000L);
    HomeActivity activity = home(1);
    RecyclerView list = activity.findViewById(R.id.recycler_view_video);
    assertEquals(1, list.getAdapter().getItemCount());
    list.getChildAt(0).findViewById(R.id.imgThumbnail).performClick();
    Intent play = shadowOf(activity).getNextStartedActivity();
    assertEquals(video.getAbsolutePath(), play.getStringExtra("VideoPath"));

    ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
    // The player is found by literal id, and its first child is taken as the VideoView.
    EasyVideoPlayer player = controller.get().findViewById(2131362239);
    ShadowVideoView videoView = shadowOf((android.widget.VideoView) player.getChildAt(0));
    assertEquals(Uri.fromFile(video).toString(), videoView.getVideoURIString());
    assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    // Pausing the activity moves the video from START to PAUSE.
    controller.pause();
    assertEquals(ShadowVideoView.PAUSE, videoView.getCurrentVideoState());
  }
}
