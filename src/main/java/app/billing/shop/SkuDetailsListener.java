package app.billing.shop;

import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.dornerex.android.bilingclient.activity.IabActivity;

import java.util.Collections;
import java.util.List;

import app.main.iab.billing.PriceComparator;
import app.util.ToastHelper;
import u3cd4.u3e41.u7e9.u15fd.u1b20_2;
import u3cd4.u3e41.u7e9.u15fd.u3cd4_2;

public class SkuDetailsListener implements u1b20_2 {

    public final IabActivity activity;

    public SkuDetailsListener(IabActivity activity) {
        this.activity = activity;
    }
    @Override
    public void ߩ(u3cd4_2 result, List<SkuDetails> skuList) {
        Log.d("skuListInAppx-----_>", skuList.toString());
        if(skuList.size()>=1){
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
