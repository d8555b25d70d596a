/*
 * Credits coins once a purchase is consumed, using the SKU stored under the purchase token to find
 * the coin amount.
 */
package app.billing.shop;

import com.dornerex.android.bilingclient.activity.IabActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import app.main.iab.billing.CoinWallet;

public class ConsumeListener implements ConsumeResponseListener {

    public final IabActivity activity;

    public ConsumeListener(IabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumeResponse(BillingResult result, String outToken) {
        if (result.responseCode == 0)
        {
            // Removing the entry means each token is credited once; for example the SKU
            // "<package>.gold.2000" minus its prefix gives "2000", which adds 2000 coins.
            int coins =  Integer.parseInt(activity.skuByToken.remove(outToken).replace((activity.getPackageName() + ".gold."),""));
            CoinWallet.CoinWalletHolder.instance.addCoins(coins);
        }
    }

}
