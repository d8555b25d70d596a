/*
 * Wraps the Fyber SDK as an Offerwall whose only availability signal is a stored launch intent.
 * init starts the SDK with the user id, app id and token, then requests offers. The request
 * callbacks store or clear that intent. show launches it for result, and onActivityResult, when
 * the host forwards code 1234, notifies the listener, drops the intent and requests again.
 */
package app.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

public class FyberOfferwall extends Offerwall {

    public FyberOfferwall(Activity activity, OfferwallEvents listener) {
        super(activity, listener);
    }

    @Override
    public boolean isAvailable() {
        return offerIntent != null;
    }

    public Intent offerIntent = null;

    @Override
    public boolean show() {
        if (isAvailable()) {
            if(activity != null) {
                // 1234 must match the check in onActivityResult, or closing the wall never reaches
                // the listener or triggers a new request.
                activity.startActivityForResult(offerIntent, 1234);
                return true;
            }
        }
        return false;
    }

    @Override
    public String getNetworkName() {
        return "fyber";
    }

    public void init(String... args) {
        // Expects exactly userId, appId and securityToken in that order; any other count or a null
        // activity does nothing.
        if(activity != null && args.length == 3) {
            String userId = args[0];
            String appId = args[1];
            String securityToken = args[2];

            Log.d("OfferWall", "Fyber--> init start userId: " + userId + " appId: " + appId);

            Fyber.with(appId, activity)
                    .withUserId(userId)
                    .withSecurityToken(securityToken)
                    .start();
            requestOffers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1234){
            listener.onClosed();
            // Clearing first keeps isAvailable false until the request below delivers a new
            // intent.
            offerIntent = null;
            requestOffers();
        }
    }

    public void requestOffers(){
        if(activity == null) return;
        OfferWallRequester.create(new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                offerIntent = intent;
                Log.d("OfferWall", "Fyber--> Offers are available");
                listener.onAvailable(getNetworkName());
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                // Both failure paths clear the intent, so show returns false until a later request
                // succeeds.
                offerIntent = null;
                Log.d("OfferWall", "Fyber--> Offers Not available");
            }

            @Override
            public void onRequestError(RequestError requestError) {
                offerIntent = null;
                Log.d("OfferWall", "Fyber--> Something went wrong with the request: " + requestError.getDescription());
            }
        })
        .closeOnRedirect(true)
        .request(activity);
    }
}
