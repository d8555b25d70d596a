/*
 * Receives the outcome of setting the Tapjoy user id for one wrapper: success marks the id set and
 * builds the placement, and failure retries with a fresh listener.
 */
package app.offerwall;

import android.util.Log;

import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

public class TapjoyUserIdListener implements TJSetUserIDListener {
    public final TapjoyOfferwall offerwall;
    public TapjoyUserIdListener(TapjoyOfferwall offerwall) {
        this.offerwall = offerwall;
    }
    @Override
    public void onSetUserIDFailure(String error) {
        Log.d("OfferWall", "Tapjoy--> onSetUserIDFailure: " + error);
        // The check precedes the increment, so counts 0 through 3 each retry: at most four
        // retries, then failures only log.
        if (offerwall.retryCount <= 3) {
            offerwall.retryCount++;
            Tapjoy.setUserID(offerwall.userId, new TapjoyUserIdListener(offerwall));
        }
    }

    @Override
    public void onSetUserIDSuccess() {
        Log.d("OfferWall", "TapJoy--> onSetUserIDSuccess");
        offerwall.userIdSet = true;
        offerwall.initPlacement();
    }
}
