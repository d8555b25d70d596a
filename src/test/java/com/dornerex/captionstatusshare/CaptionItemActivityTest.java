/*
 * Checks the caption screen under Robolectric. It has thirteen tabs, each backed by a
 * CategoryFragment whose BoysTagAdapter rows must equal one string array. A tap on a row copies
 * its text and shows a toast, and the back icon finishes the activity. The second test recreates
 * the activity and confirms that the fragment it restores binds its list again.
 */
package com.dornerex.captionstatusshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.categories.CategoryFragment;
import app.tags.ui.BoysTagAdapter;
import com.dornerex.R;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptionItemActivityTest {

  @Test
  public void eachTabListsItsCaptionsAndATapCopiesOne() {
    CaptionItemActivity activity = Robolectric.buildActivity(CaptionItemActivity.class).setup().get();
    assertEquals("Caption Status", ((TextView) activity.findViewById(R.id.tvHead)).getText().toString());
    TabLayout tabs = activity.findViewById(R.id.tabs);
    assertEquals(13, tabs.getTabCount());
    assertEquals("Best", tabs.getTabAt(0).getText().toString());
    assertEquals("Song", tabs.getTabAt(12).getText().toString());
    ViewPager pager = activity.findViewById(R.id.viewpager);
    CaptionItemActivity.CategoryPagerAdapter adapter = (CaptionItemActivity.CategoryPagerAdapter) pager.getAdapter();
    RecyclerView list = null;
    String[] captions = null;
    // Each page is selected without animation and the looper drained, so its fragment exists
    // before its list is read.
    for (int i = 0; i < 13; i++) {
      pager.setCurrentItem(i, false);
      shadowOf(Looper.getMainLooper()).idle();
      list = ((CategoryFragment) adapter.fragments.get(i)).recyclerView;
      // The array id is a base id plus the tab index, so the loop relies on the thirteen caption
      // arrays having consecutive ids in tab order.
      captions = activity.getResources().getStringArray(2130903044 + i);
      BoysTagAdapter rows = (BoysTagAdapter) list.getAdapter();
      assertEquals(captions.length, rows.getItemCount());
      for (int k = 0; k < captions.length; k++) {
        assertEquals(captions[k], rows.tags.get(k).text);
      }
    }
    // After the loop, list and captions belong to the last tab (index 12), so the tap below copies
    // that tab's second caption.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    // Adapter position 1 is tapped, so the last tab's array needs at least two entries.
    list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
    ClipboardManager clipboard = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(captions[1], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("Copied!!", ShadowToast.getTextOfLatestToast());
    activity.findViewById(R.id.ivBack).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void theShownTabListsItsCaptionsAgainAfterTheScreenIsRecreated() {
    // recreate() tears the activity down and rebuilds it, so the fragment manager restores the
    // pages from saved state.
    CaptionItemActivity activity = Robolectric.buildActivity(CaptionItemActivity.class).setup().recreate().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The first fragment in the manager is taken as the shown page. Its category field picks the
    // array to compare against.
    CategoryFragment shown = (CategoryFragment) activity.getSupportFragmentManager().getFragments().get(0);
    assertEquals(activity.getResources().getStringArray(2130903044 + shown.category).length,
        shown.recyclerView.getAdapter().getItemCount());
  }
}
