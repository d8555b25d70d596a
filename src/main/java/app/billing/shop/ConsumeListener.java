package app.billing.shop;

import com.dornerex.android.bilingclient.activity.IabActivity;

import app.main.iab.billing.CoinWallet;
import u3cd4.u3e41.u7e9.u15fd.u1913_2;
import u3cd4.u3e41.u7e9.u15fd.u3cd4_2;

public class ConsumeListener implements u1913_2 {

    public final IabActivity activity;

    public ConsumeListener(IabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void ߩ(u3cd4_2 result, String outToken) {
        if (result.ߩ == 0)
        {
            int coins =  Integer.parseInt(activity.selectedSku.replace((activity.getPackageName() + ".gold."),""));
            CoinWallet.Holder.INSTANCE.addCoins(coins);
        }
    }

}
