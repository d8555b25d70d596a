/*
 * Tests the fancy text screen and its coin charge under Robolectric. typeAndTapFirstRow drives one
 * tab: it selects the page, types into its FancyTextFragment, lays out the list, taps the first
 * row and confirms the coin dialog. clip() then reads what was copied. Before each test, setUp
 * points the shared CoinWallet singleton at the new activity and empties it, so coin counts start
 * from zero.
 */
package com.dornerex.fancy_text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.clipboard.LabeledTextAdapter;
import app.main.fancytext.FancyTextFragment;
import app.main.iab.billing.CoinWallet;
import com.dornerex.R;
import com.google.android.material.tabs.TabLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FancyTextMainActivityTest {
  private final CoinWallet wallet = CoinWallet.CoinWalletHolder.instance;
  private FancyTextMainActivity activity;
  private ViewPager pager;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(FancyTextMainActivity.class).setup().get();
    pager = activity.findViewById(R.id.vp_fancy_main_pager);
    // The wallet is static, so it is given the current activity here. Otherwise it would still
    // hold the activity from an earlier test.
    wallet.context = activity;
    wallet.coins = 0;
  }

  /** Types the text in the tab's field and taps the first row, confirming the coin dialog. */
  private FancyTextFragment typeAndTapFirstRow(int tab, String text) {
    pager.setCurrentItem(tab, false);
    shadowOf(Looper.getMainLooper()).idle();
    // The fragment is taken from the adapter's fragmentList, so its input and list fields can be
    // driven directly.
    FancyTextFragment fragment = (FancyTextFragment) ((FancyTextMainActivity.TabPagerAdapter) pager.getAdapter()).fragmentList.get(tab);
    fragment.input.setText(text);
    RecyclerView list = fragment.list;
    // Laying out the list binds its rows, so position 0 has a view holder to click.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    // The latest dialog is the one the row tap opened, and its positive button confirms the
    // charge.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return fragment;
  }

  private CharSequence clip() {
    ClipboardManager clipboard = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    // Returns null when nothing has been copied, which the no-coins test checks for.
    return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null;
  }

  @Test
  public void typedTextIsListedStyledAndAPaidTapCopiesIt() {
    TabLayout tabs = activity.findViewById(R.id.tl_fancy_main);
    assertEquals("Fancy Text", tabs.getTabAt(0).getText().toString());
    assertEquals("Text Decorator", tabs.getTabAt(1).getText().toString());
    // Ten coins pay for two copies at five each: 10 → 5 → 0.
    wallet.addCoins(10);

    FancyTextFragment fancy = typeAndTapFirstRow(0, "Hi 2");
    assertEquals("Bold", fancy.adapter.items.get(0).label);
    // The copied text is the first row's styled form of the input, compared code unit by code
    // unit.
    assertEquals("\uD835\uDC07\uD835\uDC22 2", clip().toString());
    Dialog copied = ShadowDialog.getLatestDialog();
    assertEquals("Copied! You can paste it anywhere.", ((TextView) copied.findViewById(android.R.id.message)).getText().toString());
    assertEquals(5, wallet.coins);
    // Each paid copy is counted in MyPrefsFile under COPIED_NUMBER.
    assertEquals(1, activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("COPIED_NUMBER", 0));

    FancyTextFragment decorator = typeAndTapFirstRow(1, "Hi");
    // The decorator tab lists six styles for the input.
    assertEquals(6, decorator.adapter.getItemCount());
    assertEquals("★彡 Hi 彡★", clip().toString());
    assertEquals(0, wallet.coins);
  }

  @Test
  public void withoutCoinsATapCopiesNothing() {
    // No coins are added, so the confirmation cannot pay for the copy.
    FancyTextFragment fancy = typeAndTapFirstRow(0, "Hi");
    assertEquals(null, clip());
    assertEquals(0, fancy.adapter.copiedNumber);
    // The "Copied" message is an AppCompat AlertDialog, so its absence shows that no copy went
    // through.
    assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
  }
}
