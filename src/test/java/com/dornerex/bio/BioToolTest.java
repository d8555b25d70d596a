/*
 * Covers the bio screens under Robolectric. Each of the start screen's three cards launches
 * MainBioActivity with its index and fills the boysbios, girlsbios and bothbios tables of
 * bestbiosdb from the matching string arrays. MainBioActivity opens on the tab for that index and
 * copies a tapped row. SearchActivity filters the stored bios per tab. setUp makes AsyncTask work
 * run inline, and idle() then drains the main looper, so database filling and result delivery
 * finish before the assertions read them.
 */
package com.dornerex.bio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.dornerex.R;
import com.dornerex.bio.activity.MainBioActivity;
import com.dornerex.bio.activity.SearchActivity;
import com.dornerex.bio.activity.StartBioActivity;
import com.google.android.material.tabs.TabLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BioToolTest {

  @Before
  public void runTasksInline() {
    // Replacing the AsyncTask executor makes background work finish synchronously on the calling
    // thread, so table counts are read only after the inserts.
    ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Compares each table's row count with the length of its string array. Tables and arrays are
   * paired by position, so the two lists must keep the same order.
   */
  private static void assertEveryBioStored(Activity activity, SQLiteDatabase db) {
    String[] tables = {"boysbios", "girlsbios", "bothbios"};
    int[] arrays = {R.array.boys, R.array.girls, R.array.both};
    for (int i = 0; i < tables.length; i++) {
      // try-with-resources closes the cursor even when the assertion inside fails.
      try (Cursor c = db.rawQuery("select count(*) from " + tables[i], null)) {
        c.moveToFirst();
        assertEquals(activity.getResources().getStringArray(arrays[i]).length, c.getInt(0));
      }
    }
  }

  @Test
  public void startBioCardsOpenTheirTabAndFillTheDatabase() {
    StartBioActivity activity = Robolectric.buildActivity(StartBioActivity.class).setup().get();
    int[] cards = {R.id.boys_layout, R.id.girls_layout, R.id.both_layout};
    for (int i = 0; i < cards.length; i++) {
      activity.findViewById(cards[i]).performClick();
      Intent next = shadowOf(activity).getNextStartedActivity();
      assertEquals(MainBioActivity.class.getName(), next.getComponent().getClassName());
      // The card's position is sent as the setindex extra: boys 0, girls 1, both 2. The default of
      // -1 appears only if the extra is missing.
      assertEquals(i, next.getIntExtra("setindex", -1));
    }
    idle();
    SQLiteDatabase db = activity.openOrCreateDatabase("bestbiosdb", Context.MODE_PRIVATE, null);
    assertEveryBioStored(activity, db);

    // a later launch stores the bios the table lacks, past the ones it already holds
    db.execSQL("delete from boysbios where id > 1");
    db.execSQL("delete from girlsbios where id > 1");
    db.execSQL("delete from bothbios where id > 1");
    // The activity is only set up, with no card clicked. The same db handle then sees the rows the
    // second launch adds.
    Robolectric.buildActivity(StartBioActivity.class).setup();
    idle();
    assertEveryBioStored(activity, db);
  }

  @Test
  public void mainBioListsTheBiosAndCopiesATappedRow() {
    // Index 1 selects the second tab, which the assertions below expect to read Girls.
    Intent intent = new Intent().putExtra("setindex", 1);
    ActivityController<MainBioActivity> controller =
        Robolectric.buildActivity(MainBioActivity.class, intent).setup();
    MainBioActivity activity = controller.get();
    TabLayout tabs = activity.findViewById(R.id.tab_layout);
    assertEquals(3, tabs.getTabCount());
    assertEquals("Girls", tabs.getTabAt(1).getText().toString());
    ViewPager pager = activity.findViewById(R.id.view_pager);
    assertEquals(1, pager.getCurrentItem());
    // Runs the work posted during setup before the list is fetched by its literal id.
    idle();
    RecyclerView list = activity.findViewById(2131362259);
    // measure(0, 0) is UNSPECIFIED in both directions. The layout call that follows binds view
    // holders, so position 0 can be found and clicked.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    String[] girls = activity.getResources().getStringArray(2130903043);
    assertEquals(girls.length, list.getAdapter().getItemCount());
    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
    // The copied text is read back from the application context's clipboard.
    ClipboardManager clipboard = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(girls[0], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("Copied!!", ShadowToast.getTextOfLatestToast());
    activity.findViewById(R.id.ivBack).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void searchListsMatchingBiosInEachTab() {
    // Setting up the start screen fills the database that the search then reads.
    Robolectric.buildActivity(StartBioActivity.class).setup();
    idle();
    SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.searchInput)).setText("coffee");
    idle();
    assertEquals(1, activity.boysFragment.recyclerView.getAdapter().getItemCount());
    assertEquals(1, activity.girlsFragment.recyclerView.getAdapter().getItemCount());
    assertEquals(0, activity.bothFragment.recyclerView.getAdapter().getItemCount());
  }
}
