/*
 * Drives the in-app purchase screen under Robolectric against the shared CoinWallet singleton.
 * Purchases recorded with BillingClient.completePurchase before the screen opens are credited when
 * it starts. The price list is then laid out and checked. A tap on a row followed by a completed
 * purchase adds that pack's coins and persists the total under "_coins". A second test feeds a
 * failed price response straight into SkuDetailsListener, and because the wallet and
 * ToastHelper.toast are static, setUp resets both before every test.
 */
package com.dornerex.android.bilingclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.main.iab.billing.CoinWallet;
import app.billing.shop.SkuDetailsListener;
import app.util.ToastHelper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.dornerex.android.bilingclient.R;
import common.util.JsonUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IabActivityTest {
  /**
   * This is the holder's static instance, so it lives across tests, and values one test leaves
   * behind reach the next unless setUp clears them.
   */
  private final CoinWallet wallet = CoinWallet.CoinWalletHolder.instance;
  private IabActivity activity;

  private void open() {
    activity = Robolectric.buildActivity(IabActivity.class).setup().get();
    // Draining the main looper runs whatever setup posted, which the first test needs done before
    // it reads the wallet.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Before
  public void setUp() {
    wallet.coins = 0;
    ToastHelper.toast = null; // a toast of an earlier test's application
  }

  @Test
  public void listsPacksByPriceAndCreditsOwnedAndBoughtPacks() throws Exception {
    String pack = "com.dornerex.gold.";
    // The wallet is given a context before any purchase is recorded. No activity exists yet at
    // this point, so the application is used.
    wallet.context = RuntimeEnvironment.getApplication();
    BillingClient.completePurchase(wallet.context, pack + "500");
    BillingClient.completePurchase(wallet.context, pack + "10000");
    open();
    assertEquals(10500, wallet.coins); // owned packs found at start, each credits its own coins

    RecyclerView list = activity.findViewById(R.id.list_skus);
    // A RecyclerView attaches no children until it is measured and laid out. 4000 px of height
    // lets all six rows attach, so getChildCount can be compared with the pack count.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 4000);
    String[] coins = {"500", "1000", "2000", "10000", "50000", "100000"};
    assertEquals(coins.length, list.getChildCount());
    for (int i = 0; i < coins.length; i++) {
      assertEquals(coins[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
    }
    // Child 2 is the 2000-coin pack, by the order checked just above.
    assertEquals("$4.99", ((TextView) list.getChildAt(2).findViewById(R.id.price)).getText());

    list.getChildAt(2).findViewById(R.id.container).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(10500, wallet.coins); // the flow is open, nothing paid yet
    // Completing the 2000 pack brings the total to 10500 + 2000 = 12500, in memory and in the
    // stored parameter.
    BillingClient.completePurchase(activity, pack + "2000");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(12500, wallet.coins);
    assertEquals(12500, JsonUtils.getParam(activity, "_coins", 0));
  }

  @Test
  public void failedPriceQueryClosesTheDialogWithAToast() {
    open();
    // The listener is called directly with a result carrying the "Error" message and a null list,
    // so no real price query takes place.
    new SkuDetailsListener(activity).onSkuDetailsResponse(new BillingResult(6, "Error"), null);
    assertEquals(false, activity.progressDialog.isShowing());
    assertEquals("Failed to obtain the product price, please check the network.",
        ShadowToast.getTextOfLatestToast());
  }
}
