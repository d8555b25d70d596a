/*
 * Negative-button handler for the coin consumption dialog that only shows a toast in the stored
 * context, leaving the balance and any callback untouched.
 */
package app.main.iab.billing;

import android.content.Context;
import android.content.DialogInterface;

import app.util.ToastHelper;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final Context context;

    public CancelClickListener(CoinWallet coinWallet, Context context) {

        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ToastHelper.showToast(context, "Cancel the success");
    }
}
