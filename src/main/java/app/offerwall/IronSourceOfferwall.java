/*
 * Wraps the static IronSource SDK as an Offerwall; isAvailable and show go straight to the SDK, so
 * the class holds no state of its own. setUpListener registers one SDK listener that logs every
 * event and forwards only two to the events listener: availability when the SDK reports true, and
 * the wall closing. It takes varargs but reads none of them.
 */
package app.offerwall;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSourceOfferwall extends Offerwall {
    public IronSourceOfferwall(Activity activity, OfferwallEvents listener) {
        super(activity, listener);
    }

    @Override
    public boolean isAvailable() {
        return IronSource.isOfferwallAvailable();
    }

    @Override
    public boolean show() {
        if (isAvailable()) {
            // True means only that the show call was issued; a later failure arrives through
            // onOfferwallShowFailed, which just logs.
            IronSource.showOfferwall();
            return true;
        }
        return false;
    }

    @Override
    public String getNetworkName() {
        return "ironsource";
    }

    public void setUpListener(String... args) {
        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallOpened() {
                Log.d("OfferWall", "IronSource--> onOfferwallOpened");
            }

            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                Log.d("OfferWall", "IronSource--> onOfferwallAdCredited credits: " + credits + " totalCredits: " + totalCredits + " totalCreditsFlag: " + totalCreditsFlag );
                // Always returns true; the credit counts are only logged, never stored or passed
                // on.
                return true;
            }

            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
                Log.d("OfferWall", "IronSource--> onGetOfferwallCreditsFailed: " + ironSourceError.getErrorMessage());
            }

            @Override
            public void onOfferwallClosed() {
                Log.d("OfferWall", "IronSource--> onOfferwallClosed");
                listener.onClosed();
            }

            @Override
            public void onOfferwallShowFailed(IronSourceError ironSourceError) {
                Log.d("OfferWall", "IronSource--> onOfferwallShowFailed: " + ironSourceError.getErrorMessage());
            }

            @Override
            public void onOfferwallAvailable(boolean available) {
                Log.d("OfferWall", "IronSource--> onOfferwallAvailable isAvailable: " + available);
                // Only a true availability reaches the listener; a false one is just logged.
                if (available) {
                    listener.onAvailable(getNetworkName());
                }
            }
        });
    }
}
