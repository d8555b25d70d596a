/*
 * Handles the result of Tapjoy.connect for one TapjoyOfferwall: on success it sets the wrapper's
 * stored user id through a TapjoyUserIdListener, which continues setup, and on failure it only
 * logs.
 */
package app.offerwall;

import android.util.Log;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

public class TapjoyConnectListener implements TJConnectListener {

    public final TapjoyOfferwall offerwall;

    public TapjoyConnectListener(TapjoyOfferwall offerwall) {
        this.offerwall = offerwall;
    }

    @Override
    public void onConnectSuccess() {
        Tapjoy.setUserID(offerwall.userId, new TapjoyUserIdListener(offerwall));
    }

    @Override
    public void onConnectFailure() {
        Log.e("OfferWall", "Tapjoy onConnectFailure");
    }
};
