/*
 * Positive-button handler of the coin consumption dialog. When the shared CoinWallet balance
 * covers the price, it deducts the price, persists the new balance and reports success. Otherwise
 * it opens the in-app purchase screen, reports failure and shows a toast.
 */
package app.main.iab.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dornerex.android.bilingclient.activity.IabActivity;

import common.util.JsonUtils;

import app.util.ToastHelper;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final int price;
    public final CoinWallet.ConsumeCallback callback;
    public final Context context;

    public ConfirmClickListener(CoinWallet coinWallet, int price, CoinWallet.ConsumeCallback callback, Context context) {
        this.price = price;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean paid = false;
        CoinWallet coinWallet = CoinWallet.CoinWalletHolder.instance;
        int price = this.price;
        // With 7 coins and a price of 5 the balance becomes 2 and the call succeeds, but with 4
        // coins nothing is deducted.
        if (coinWallet.coins >= price) {
            coinWallet.coins -= price;
            if (coinWallet.context != null)
                JsonUtils.putInt(coinWallet.context, "_coins", coinWallet.coins);
            paid = true;
        } else {
            // 余额不足，打开购买页面
            Context walletContext = coinWallet.context;
            // Uses the wallet's stored context, so that context must be set before a shortfall
            // occurs.
            Intent intent = new Intent(walletContext, IabActivity.class);
            // These flags clear the screens above an existing purchase screen and reuse it instead
            // of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            walletContext.startActivity(intent);
        }
        if (paid) {
            if (callback != null) callback.onResult(true);
        } else {
            callback.onResult(false);
            ToastHelper.showToast(context, "Consumption failed");
        }
    }
}
