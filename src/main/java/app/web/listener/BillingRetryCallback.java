package app.web.listener;

import android.app.AlertDialog;
import android.util.Log;

import app.core.billing.BillingClientWrapper;
import app.core.billing.api.BillingListener;
import app.core.billing.api.BillingResult;
import com.web.base.ui.WebActivity;

import static app.bridge.StringUtil.decode;

public class BillingRetryCallback implements BillingListener {
    public final WebActivity activity;

    public BillingRetryCallback(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingResult(BillingResult result) {
        if (result.responseCode == 0) {
            activity.pendingCount = 0;
        } else if (++activity.pendingCount <= 3) {
            BillingClientWrapper billingClient = activity.billingClient;
            BillingListener listener = activity.dialogHelper;
            billingClient.client.startConnection(listener == null ? billingClient.defaultCallback : listener);
        } else {
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(decode(""))
                    .setMessage(decode(""))
                    .setPositiveButton(decode(""), new MarketOpenListener(activity))
                    .setNegativeButton(decode(""), null)
                    .show();
        }
    }

    @Override
    public void onBillingError() {
        Log.e(decode(""), decode(""));
    }
}
