/*
 * Tests the process-wide CoinWallet. addCoins keeps the balance in memory and stores it under
 * "_coins". showConsumeDialog asks to spend 5 coins and reports true after deducting them on
 * confirm. Otherwise it reports false with a toast, and also opens IabActivity when fewer than 5
 * remain. Because the wallet is shared, setUp gives it a fresh activity and a zero balance before
 * each test.
 */
package app.main.iab.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import app.util.ToastHelper;
import com.dornerex.android.bilingclient.activity.IabActivity;
import common.util.JsonUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinWalletTest {
  private final CoinWallet wallet = CoinWallet.CoinWalletHolder.instance;
  private final List<Boolean> results = new ArrayList<>();
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    wallet.context = activity;
    wallet.coins = 0;
    ToastHelper.toast = null; // a toast of an earlier test's application
  }

  /**
   * Shows the dialog, clicks the given button, then runs the main looper so work posted by the
   * click finishes. The dialog is returned so its message can be checked.
   */
  private AlertDialog confirm(int button) {
    wallet.showConsumeDialog(activity, results::add);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return dialog;
  }

  @Test
  public void addCoinsThenSpendFive() {
    wallet.addCoins(7);
    assertEquals(7, JsonUtils.getParam(activity, "_coins", 0));

    AlertDialog dialog = confirm(DialogInterface.BUTTON_POSITIVE);

    assertEquals("Confirm the consumption of 5 coins？", shadowOf(dialog).getMessage().toString());
    assertEquals(List.of(true), results);
    // 7 minus 5 leaves 2, both in memory and in the stored "_coins" value.
    assertEquals(2, wallet.coins);
    assertEquals(2, JsonUtils.getParam(activity, "_coins", 0));
  }

  @Test
  public void lowBalanceOpensTheShopAndCancelOnlyToasts() {
    wallet.addCoins(4);
    // 4 is below 5: the callback gets false, the balance stays 4, and the shop opens.
    confirm(DialogInterface.BUTTON_POSITIVE);
    assertEquals(List.of(false), results);
    assertEquals(4, wallet.coins);
    assertEquals("Consumption failed", ShadowToast.getTextOfLatestToast());
    assertEquals(IabActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // Cancel also reports false but opens nothing; only the toast differs.
    confirm(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(List.of(false), results);
    assertEquals("Cancel the success", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
