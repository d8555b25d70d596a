/*
 * Receives the product details requested for one SKU and, when found, starts the purchase flow
 * from the WebActivity. The matching entry is stored in the activity's skuDetails field. A billing
 * flow with that single item is then launched through the activity's BillingManager. If the flow
 * starts, the JS bridge gets one fixed message. Every other outcome sends sendReady, so the page
 * hears back whenever a bridge exists.
 */
package app.web.listener;

import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.web.base.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

import app.bridge.handler.action.JsMessageSender;
import app.main.iab.billing.BillingManager;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import static app.bridge.StringUtil.decode;

public class SkuDetailsCallback implements SkuDetailsResponseListener {
    public final WebActivity activity;
    public final String skuId;

    public SkuDetailsCallback(WebActivity activity, String skuId) {
        this.activity = activity;
        this.skuId = skuId;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
        // A non-OK code, a null list or an empty list ends early with sendReady, since there is
        // nothing to buy.
        if (result.responseCode != 0 || skuDetails == null || skuDetails.size() <= 0) {
            JsMessageSender sender = activity.jsBridge;
            if (sender != null) {
                sender.sendReady();
            }
            return;
        }
        for (SkuDetails item : skuDetails) {
            // Matching ignores case. If nothing matches, activity.skuDetails keeps whatever it
            // held before.
            if (skuId.equalsIgnoreCase(item.getSku())) {
                activity.skuDetails = item;
                break;
            }
        }

        SkuDetails details = activity.skuDetails;
        if (details != null) {
            BillingManager billingClient = activity.billingClient;
            if (billingClient != null) {
                boolean launched = false;
                if (!billingClient.isConnected()) {
                    Log.e("BillingHelper", "buy: Billing client is disconnected");
                } else {
                    BillingFlowParams.Builder builder = new BillingFlowParams.Builder();
                    ArrayList<SkuDetails> list = new ArrayList<>();
                    list.add(details);
                    builder.skuDetailsList = list;
                    BillingFlowParams params = builder.build();
                    // Only response code 0 from launchBillingFlow counts as launched. A
                    // disconnected client or any other code falls through to sendReady.
                    if (billingClient.client.launchBillingFlow(activity, params).responseCode == 0) {
                        launched = true;
                    }
                }
                if (launched) {
                    JsMessageSender sender = activity.jsBridge;
                    if (sender != null) {
                        sender.sendWithoutData(decode("Gg=="));
                    }
                    return;
                }
            }
        }
        JsMessageSender sender = activity.jsBridge;
        if (sender != null) {
            sender.sendReady();
        }
    }
}
