/*
 * Receives the result of the product details query. On success it appends the products to the
 * activity's list, sorts the list with PriceComparator and refreshes the adapter. Either way it
 * closes the progress dialog, and a null or empty result also shows a failure toast.
 */
package app.billing.shop;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dornerex.android.bilingclient.activity.IabActivity;

import java.util.Collections;
import java.util.List;

import app.main.iab.billing.PriceComparator;
import app.util.ToastHelper;

public class SkuDetailsListener implements SkuDetailsResponseListener {

    public final IabActivity activity;

    public SkuDetailsListener(IabActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuList) {
        // The list is null when the query fails.
        Log.d("skuListInAppx-----_>", String.valueOf(skuList));
        if(skuList != null && skuList.size()>=1){
            // Entries are appended to whatever the list already holds, not swapped in.
            activity.skuDetails.addAll(skuList);
            Collections.sort(activity.skuDetails, new PriceComparator());
            activity.skuAdapter.notifyDataSetChanged();
            activity.progressDialog.dismiss();
        }else {
            activity.progressDialog.dismiss();
            ToastHelper.showToast(activity,"Failed to obtain the product price, please check the network.");
        }
    }

}
