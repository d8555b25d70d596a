package app.billing.shop;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.dornerex.android.bilingclient.activity.IabActivity;

import java.util.List;

import u3cd4.u3e41.u7e9.u15fd.u1870_2;
import u3cd4.u3e41.u7e9.u15fd.u3cd4_2;

public class PurchaseUpdateListener implements u1870_2 {

    public final IabActivity activity;

    public PurchaseUpdateListener(IabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void ߩ(u3cd4_2 res, List<Purchase> purchases) {
        if (res.ߩ == 0 && purchases != null)
        {
            for (Purchase purchase : purchases) {
                activity.billingClient.consume(purchase);
            }
        }else if(res.ߩ != 1){
            Log.d("DebugMessage-----_>",res.䇯);
        }
    }

}
