/*
 * Wraps Tapjoy as an Offerwall through a chain of asynchronous steps: init connects the SDK if
 * needed, the connect listener sets the user id, and a successful user id sets userIdSet and calls
 * initPlacement, which creates the placement and requests content. Readiness reaches the events
 * listener through the placement callbacks, and a dismissal requests content again before
 * reporting the close. Until the placement exists, isAvailable and show return false; isAvailable
 * also requests content whenever it finds none ready, so polling it doubles as a reload.
 */
package app.offerwall;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyOfferwall extends Offerwall {

    public TapjoyOfferwall(Activity activity, OfferwallEvents listener) {
        super(activity, listener);
    }

    public String userId;
    /**
     * Incremented by TapjoyUserIdListener on each retry and never reset here, so retries are
     * shared across init calls.
     */
    public int retryCount = 0;
    /**
     * Set by TapjoyUserIdListener on success; initPlacement will not build the placement until it
     * is true.
     */
    public boolean userIdSet = false;
    /**
     * Null until initPlacement runs after a successful user id, and created at most once.
     */
    public TJPlacement placement = null;

    @Override
    public boolean isAvailable() {
        boolean result = (placement != null) && placement.isContentReady();
        if (!result) {
            //Try to load offer wall when not available
            loadContent();
        }
        return result;
    }

    @Override
    public boolean show() {
        if ((placement != null)) {
            if(placement.isContentReady()){
                placement.showContent();
                return true;
            }else{
                Log.d("OfferWall", "Tapjoy--> offerwall not available now, Please try later.(1)");
            }
            // Reached only when content is not ready, so a later show can succeed once this
            // request completes.
            placement.requestContent();
        } else {
            Log.d("OfferWall", "Tapjoy--> offerwall not available now, Please call init method.");
        }
        return false;
    }

    @Override
    public String getNetworkName() {
        return "tapjoy";
    }

    public void init(String... args) {
        // Expects exactly userId then securityToken; any other count returns at once without
        // logging.
        if (args.length != 2) return;

        userId = args[0];
        String securityToken = args[1];
        Log.d("OfferWall", "TapJoy--> User id is:" + userId);
        // userId is stored before this check, so an empty token still leaves the new id in the
        // field.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(securityToken)) {
            Log.d("OfferWall", "User id or key is empty.");
            return;
        }

        // When already connected, the user id is set at once; its success listener creates the
        // placement.
        if (Tapjoy.isConnected()) {
            Tapjoy.setUserID(userId, new TapjoyUserIdListener(TapjoyOfferwall.this));
        } else {
            // The connect path turns SDK logging and debug off and sets consent and the activity
            // before connecting; TapjoyConnectListener then sets the user id.
            Hashtable<String, Object> connectFlags = new Hashtable<>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", false);
            Tapjoy.setDebugEnabled(false);
            Tapjoy.setUserConsent("0");
            Tapjoy.setActivity(activity);
            Tapjoy.connect(activity.getApplicationContext(), securityToken, connectFlags,
                    new TapjoyConnectListener(TapjoyOfferwall.this));
        }
    }

    public final void initPlacement(){

        // A repeated user id success cannot replace an existing placement, because a non-null
        // placement skips the whole block.
        if ((placement == null) && userIdSet) {
            Log.d("OfferWall", "TapJoy--> initPlacement");
            placement = Tapjoy.getPlacement("Offerwall", new TJPlacementListener() {
                @Override
                public void onRequestSuccess(TJPlacement placement) {
                    Log.d("OfferWall", "TapJoy--> onRequestSuccess");
                }

                @Override
                public void onRequestFailure(TJPlacement placement, TJError error) {
                    Log.d("OfferWall", "TapJoy--> onRequestFailure error: " + error.message + " code: " + error.code);
                }

                @Override
                public void onContentReady(TJPlacement placement) {
                    Log.d("OfferWall", "TapJoy--> onContentReady");
                    // Fires on every ready event, including reloads started by isAvailable, show
                    // or a dismissal.
                    listener.onAvailable(getNetworkName());
                }

                @Override
                public void onContentShow(TJPlacement placement) {
                    Log.d("OfferWall", "TapJoy--> onContentShow");
                }

                @Override
                public void onContentDismiss(TJPlacement placement) {
                    Log.d("OfferWall", "TapJoy--> onContentDismiss");
                    // Requests the next content before reporting the close, so the wall can be
                    // ready again for the following show.
                    loadContent();
                    listener.onClosed();
                }

                @Override
                public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                    Log.d("OfferWall", "TapJoy--> onPurchaseRequest: " + productId);
                }

                @Override
                public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                    Log.d("OfferWall", "TapJoy--> onRewardRequest: " + itemId + " " + quantity);
                }

                @Override
                public void onClick(TJPlacement placement) {
                    Log.d("OfferWall", "TapJoy--> onClick");
                }
            });

            // Without a connection only the placement is created; content is requested later by
            // isAvailable, show or a dismissal.
            if (Tapjoy.isConnected()) {
                loadContent();
                Log.d("OfferWall", "Tapjoy--> is connect!");
            }
            else {
                Log.d("OfferWall", "Tapjoy--> is disconnect!");
            }
        }
    }

    public void loadContent() {
        Log.d("OfferWall", "Tapjoy--> loadOfferWall");
        // Does nothing before initPlacement has created the placement.
        if (placement != null)
            placement.requestContent();
    }
}
