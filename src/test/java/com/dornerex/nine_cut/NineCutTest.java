/*
 * Robolectric tests for the grid-cut feature. They cover the start screen that picks, crops and
 * routes an image, and the cut screens that split it into rows-by-columns tiles and then save them
 * or send one to Instagram after a coin dialog. Every test image is a synthetic PNG whose cells
 * each have their own colour, so the centre pixel of a tile or shared image shows which cell it
 * came from. The shadowed getBitmap decodes whatever stream the test registered for a Uri.
 * Output-stream suppliers collect bytes written to the images collection into a map keyed by Uri
 * id. The CoinWallet singleton is shared between tests and only ever topped up, so each test adds
 * the coins it spends.
 */
package com.dornerex.nine_cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.main.iab.billing.CoinWallet;
import com.dornerex.R;
import com.soundcloud.android.crop.CropImageActivity;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics gives real pixel storage, so setPixel, PNG compress, decode and getPixel
 * round-trip the colours that the assertions compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NineCutTest.DecodingGetBitmap.class)
public class NineCutTest {

  /** Robolectric's getBitmap returns a blank bitmap; this one decodes the stream as Android does. */
  @Implements(MediaStore.Images.Media.class)
  public static class DecodingGetBitmap {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
      // The stream comes from the supplier the test registered for this Uri, and
      // try-with-resources closes it once decoding ends.
      try (InputStream in = resolver.openInputStream(uri)) {
        return BitmapFactory.decodeStream(in);
      }
    }
  }

  /**
   * CELL is the side in pixels of one grid cell. NEXT and DONE are the exact ARGB values expected
   * at a lamp's centre for the tile sent next and for a finished cycle.
   */
  private static final int CELL = 20;
  private static final int NEXT = 0xFF4CAF50, DONE = 0xFF2196F3;
  /** What the app wrote into the images collection, by the id in its content Uri. */
  private final Map<Long, ByteArrayOutputStream> media = new HashMap<>();

  /**
   * Registers capturing suppliers for image ids 1 to 39 only, so a write whose Uri id falls
   * outside that range leaves no entry in media.
   */
  @Before
  public void captureMediaWrites() {
    Context app = RuntimeEnvironment.getApplication();
    for (long id = 1; id < 40; id++) {
      // A copy of the loop variable, because the lambda can only capture an effectively final
      // value.
      final long key = id;
      shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
          ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each opening replaces the earlier stream for that id, so media always holds the
            // latest write.
            media.put(key, out);
            return out;
          });
    }
  }

  /**
   * Runs the main looper's pending tasks so posted work, such as dialog button handlers, finishes
   * before the next assertion.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Red encodes the row and green the column, with blue fixed; for example, row 2, column 1 gives
   * rgb(160, 100, 100). Steps of 60 keep neighbouring cells far outside assertNear's tolerance of
   * 12.
   */
  private static int cell(int row, int column) {
    return Color.rgb(40 + 60 * row, 40 + 60 * column, 100);
  }

  /** A crop result of rows x columns cells, one colour each, one pixel wider and taller. */
  private static String croppedImage(int rows, int columns) throws Exception {
    // Worked example for 3 columns: the width is 61, and the last x (60) gives 60 / 20 = 3, which
    // Math.min clamps to column 2.
    Bitmap image = Bitmap.createBitmap(columns * CELL + 1, rows * CELL + 1, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        image.setPixel(x, y, cell(Math.min(y / CELL, rows - 1), Math.min(x / CELL, columns - 1)));
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // PNG is lossless, so the tiles decoded from it can be compared to cell colours exactly.
    image.compress(Bitmap.CompressFormat.PNG, 100, png);
    // No file is written. The resolver shadow serves the PNG bytes for this file Uri, and each
    // call re-registers the same Uri with fresh bytes.
    Uri uri = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped"));
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
        .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
    return uri.toString();
  }

  /**
   * setup() takes the screen through create, start, resume and visible, with the crop result's Uri
   * in "urii".
   */
  private static <T extends Activity> T open(Class<T> screen, int rows, int columns) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
        .putExtra("row", rows).putExtra("column", columns).putExtra("urii", croppedImage(rows, columns));
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /**
   * Registers a launcher activity for the Instagram package. The part33 test shows that, before
   * this runs, confirming a share opens the Play Store page instead.
   */
  private static void installInstagram() throws Exception {
    ComponentName main = new ComponentName("com.instagram.android", "com.instagram.android.Main");
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
  }

  /**
   * Needs an alert dialog on screen: with none, getLatestAlertDialog gives null and the click
   * throws.
   */
  private static void confirm() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  private static void pay(View control) {
    control.performClick();
    confirm();
  }

  /**
   * Uses the integer midpoint, for example (10, 10) on a 20 by 20 tile, which stays well clear of
   * cell borders.
   */
  private static int centre(Bitmap bitmap) {
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }

  private static int centre(ImageView view) {
    return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
  }

  /**
   * Each colour channel may differ by less than 12. The failure message shows the actual colour in
   * hex.
   */
  private static void assertNear(int expected, int actual) {
    assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
  }

  /** The image the screen just sent to Instagram. */
  private Bitmap shared(Activity screen) {
    // getNextStartedActivity removes the intent from the queue, so repeated calls return
    // successive sends.
    Intent send = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("com.instagram.android", send.getPackage());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // Looks up the bytes captured for the Uri id. If the id was not captured, media.get gives null
    // and this throws.
    byte[] jpeg = media.get(ContentUris.parseId(uri)).toByteArray();
    return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
  }

  @Test
  public void pickingAGridPicksAnImageCropsItAtTheGridAspectAndOpensItsCutScreen() {
    CalnoTraStartActivity activity = Robolectric.buildActivity(CalnoTraStartActivity.class).setup().get();
    assertEquals("Select Grid Layout", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    RecyclerView list = activity.findViewById(R.id.rv);
    // Measuring and laying out by hand at 1080 by 3000 makes the RecyclerView bind all five view
    // holders, so findViewHolderForAdapterPosition finds each one.
    list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 3000);
    String[] ribbons = {"3 x 3", "3 x 2", "3 x 1", "2 x 2", "2 x 1"};
    Class<?>[] screens = {MakeImagePart33.class, MakeImagePart32.class, MakeImagePart31.class, MakeImagePart22.class, MakeImagePart21.class};
    // Each pair is {columns, rows}. For example, the "3 x 2" ribbon crops at aspect 3:2 and opens
    // its screen with row 2 and column 3.
    int[][] columnsRows = {{3, 3}, {3, 2}, {3, 1}, {2, 2}, {2, 1}};
    assertEquals(5, list.getAdapter().getItemCount());
    Uri picked = Uri.parse("content://media/external/images/media/7");
    for (int i = 0; i < 5; i++) {
      View item = list.findViewHolderForAdapterPosition(i).itemView;
      assertEquals(ribbons[i], ((TextView) item.findViewById(R.id.size)).getText().toString());
      item.performClick();
      // Taking the queued intent clears it, so each pass sees only its own pick and then its own
      // crop.
      ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
      assertEquals("image/*", pick.intent.getType());
      shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

      ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
      assertEquals(picked, crop.intent.getData());
      assertEquals(columnsRows[i][0], crop.intent.getIntExtra("aspect_x", 0));
      assertEquals(columnsRows[i][1], crop.intent.getIntExtra("aspect_y", 0));
      Uri output = crop.intent.getParcelableExtra("output");
      // The crop result carries its output Uri in EXTRA_OUTPUT, and the cut screen must receive
      // that same Uri as "urii".
      shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

      Intent cut = shadowOf(activity).getNextStartedActivity();
      assertEquals(screens[i].getName(), cut.getComponent().getClassName());
      assertEquals(columnsRows[i][1], cut.getIntExtra("row", 0));
      assertEquals(columnsRows[i][0], cut.getIntExtra("column", 0));
      assertEquals(output.toString(), cut.getStringExtra("urii"));
    }
  }

  @Test
  public void part33SharesSavesAndCyclesItsTilesAfterTheCoinDialog() throws Exception {
    MakeImagePart33 screen = open(MakeImagePart33.class, 3, 3);
    CoinWallet wallet = CoinWallet.CoinWalletHolder.instance;
    // 55 coins at 5 per confirmed action: one Play Store attempt, one save and nine shares make 11
    // actions.
    wallet.addCoins(5 * 11);
    int coins = wallet.coins;

    screen.findViewById(R.id.hexagon_two).performClick();
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Confirm the consumption of 5 coins？", shadowOf(ask).getMessage().toString());
    // Instagram is not installed yet, so the confirmed share leads to the store link; that attempt
    // still costs 5 coins.
    confirm();
    Intent store = shadowOf(screen).getNextStartedActivity();
    assertEquals("market://details?id=com.instagram.android", store.getDataString());

    pay(screen.findViewById(R.id.hintilayout));
    Dialog saving = ShadowDialog.getLatestDialog();
    assertTrue(saving.isShowing());
    // Three seconds of looper time let the saving dialog's delayed work finish and dismiss it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertFalse(saving.isShowing());
    TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
    assertEquals("Save Successfully", toast.getText().toString());
    // Counts the PNG inserts. All nine tiles must go to the Pictures relative path.
    int pngs = 0;
    for (ContentValues values : shadowOf(screen.getContentResolver()).getInsertStatements().stream()
        .map(s -> s.getContentValues()).toArray(ContentValues[]::new)) {
      if ("image/png".equals(values.getAsString(MediaStore.Images.Media.MIME_TYPE))) {
        assertEquals("Pictures", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        pngs++;
      }
    }
    assertEquals(9, pngs);

    installInstagram();
    int[] lamps = {R.id.lamp1, R.id.lamp2, R.id.lamp3, R.id.lamp4, R.id.lamp5, R.id.lamp6, R.id.lamp7, R.id.lamp8, R.id.lamp9};
    // Cycling begins at the last tile, so lamp9 is lit first.
    assertEquals(NEXT, centre((ImageView) screen.findViewById(R.id.lamp9)));
    for (int tile = 8; tile >= 0; tile--) {
      pay(screen.findViewById(R.id.cyclebutton));
      // Tiles are indexed row-major. For example, tile 5 gives cell(1, 2), the middle row's right
      // cell.
      assertNear(cell(tile / 3, tile % 3), centre(shared(screen)));
      // After tile 0 the order wraps back to tile 8, so lamp9 shows NEXT again once the cycle
      // ends.
      int next = tile == 0 ? 8 : tile - 1;
      assertEquals(NEXT, centre((ImageView) screen.findViewById(lamps[next])));
    }
    assertEquals(DONE, centre((ImageView) screen.findViewById(R.id.lamp1)));
    // Exactly 55 coins must be spent, matching the 11 confirmed actions.
    assertEquals(coins - 5 * 11, wallet.coins);
  }

  @Test
  public void eachCutScreenShowsItsRowsByColumnsTilesAndSharesTheTappedOne() throws Exception {
    installInstagram();
    CoinWallet.CoinWalletHolder.instance.addCoins(5 * 5);
    // Each row holds the screen class, its rows, its columns and its tile view ids in row-major
    // order.
    Object[][] cuts = {
        {MakeImagePart33.class, 3, 3, new int[] {R.id.rr, R.id.hexagon_two, R.id.hexagon_three, R.id.hexagon_four,
            R.id.hexagon_five, R.id.hexagon_six, R.id.hexagon_seven, R.id.hexagon_eight, R.id.hexagon_nine}},
        {MakeImagePart32.class, 2, 3, new int[] {R.id.rr, R.id.hexagon_two, R.id.hexagon_three, R.id.hexagon_four,
            R.id.hexagon_five, R.id.hexagon_six}},
        {MakeImagePart31.class, 1, 3, new int[] {R.id.part31_piece1, R.id.part31_piece2, R.id.part31_piece3}},
        {MakeImagePart22.class, 2, 2, new int[] {R.id.firstPiece, R.id.second, R.id.third, R.id.fourth}},
        {MakeImagePart21.class, 1, 2, new int[] {R.id.label, R.id.label1}},
    };
    for (Object[] cut : cuts) {
      int rows = (Integer) cut[1], columns = (Integer) cut[2];
      int[] tiles = (int[]) cut[3];
      @SuppressWarnings("unchecked")
      Activity screen = open((Class<Activity>) cut[0], rows, columns);
      for (int i = 0; i < tiles.length; i++) {
        Bitmap tile = ((BitmapDrawable) ((ImageView) screen.findViewById(tiles[i])).getDrawable()).getBitmap();
        // Tile size is the integer quotient of the image size. For 2 columns, 41 / 2 = 20, so the
        // extra pixel falls away.
        assertEquals((columns * CELL + 1) / columns, tile.getWidth());
        assertEquals((rows * CELL + 1) / rows, tile.getHeight());
        // Exact match, because on-screen tiles come straight from the lossless PNG.
        assertEquals(cut[0] + " tile " + i, cell(i / columns, i % columns), centre(tile));
      }
      int last = tiles.length - 1;
      // Shares the last tile. For MakeImagePart21, last is 1, so the expected colour is cell(0,
      // 1).
      pay(screen.findViewById(tiles[last]));
      assertNear(cell(last / columns, last % columns), centre(shared(screen)));
    }
  }

  @Test
  public void aCutScreenWhoseImageCannotBeReadSaysSoAndCloses() {
    // No supplier is registered for this Uri, so every cut screen's read of it fails.
    Uri gone = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone"));
    Class<?>[] screens = {MakeImagePart33.class, MakeImagePart32.class, MakeImagePart31.class, MakeImagePart22.class, MakeImagePart21.class};
    for (Class<?> screen : screens) {
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
          .putExtra("row", 3).putExtra("column", 3).putExtra("urii", gone.toString());
      @SuppressWarnings("unchecked")
      Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).create().get();
      assertTrue(screen.getName(), activity.isFinishing());
      assertEquals(activity.getString(R.string.ninecut_read_error), ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void aShareWhoseTileCannotBeStoredSaysSoAndSendsNothing() throws Exception {
    installInstagram();
    MakeImagePart31 screen = open(MakeImagePart31.class, 1, 3);
    CoinWallet.CoinWalletHolder.instance.addCoins(5);
    // Re-registering the same Uris replaces the capturing suppliers from the @Before method, so
    // any write to ids 1 to 39 throws.
    for (long id = 1; id < 40; id++) {
      shadowOf(screen.getContentResolver()).registerOutputStreamSupplier(
          ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> {
            throw new SecurityException("no storage permission");
          });
    }
    pay(screen.findViewById(R.id.part31_piece1));
    assertEquals(screen.getString(R.string.ninecut_share_error), ShadowToast.getTextOfLatestToast());
    // Null means no share intent was started after the failed write.
    assertNull(shadowOf(screen).getNextStartedActivity());
  }
}
