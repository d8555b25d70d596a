/*
 * Sets up ad networks for an activity from a JSON configuration whose "config" array holds entries
 * with a "name" and a nested "config" object. The constructor initializes IronSource, enabling the
 * offerwall unit only when an ironsource entry has a client key. It registers rewarded and
 * interstitial listeners that share one AdContainer and starts loading an interstitial. It then
 * creates an offerwall for each recognized entry into networks. Offerwall events pass through
 * adListener to the OfferwallAdListener given to the constructor, and isAnyReady reports whether
 * any offerwall is available.
 */
package app.core.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.util.JsonUtils;

import app.offerwall.FyberOfferwall;
import app.offerwall.IronSourceOfferwall;
import app.offerwall.Offerwall;
import app.offerwall.OfferwallEvents;
import app.offerwall.OfferwallState;
import app.offerwall.TapjoyOfferwall;

public class AdManager {

    public final Activity activity;
    
    public OfferwallState networks;
    
    public OfferwallAdListener listener;
    
    public AdContainer container;
    
    public AdManager(Activity activity, String key, String userId, JSONObject config, OfferwallAdListener listener) {
    
        this.listener = listener;
    
        this.activity = activity;
        
        // adListener is declared below but is already set here, because field initializers run
        // before the constructor body.
        networks = new OfferwallState(activity, adListener);
        
        container = new AdContainer();
        
        // The anonymous listener lets the rewarded and interstitial listeners reach this manager
        // through container.listener.getManager().
        container.listener = new AdContainer.Listener() {
            @Override
            public AdManager getManager() {
                return AdManager.this;
            }
        };

        boolean isHasIronSrc = false;
        {
            JSONArray array = null;

            if((config != null)
            && (JsonUtils.hasKey(config, "config"))) {

                try {

                    array = config.getJSONArray("config");

                }
                catch(JSONException e) {

                    e.printStackTrace();

                }

            }

            if(array != null
            && (array.length() > 0)) {

                // Only the first entry named "ironsource", ignoring case, decides the outcome,
                // even if its key is empty; a malformed entry is skipped by the catch and the loop
                // goes on.
                for(int idx=0; idx < array.length(); idx++) {

                    try {

                        JSONObject data = array.getJSONObject(idx);

                        String name = JsonUtils.getString(data, "name");

                        if("ironsource".equalsIgnoreCase(name)) {

                            JSONObject appConfig = data.getJSONObject("config");

                            String clientKey = JsonUtils.getString(appConfig, "client_key");

                            isHasIronSrc = (!TextUtils.isEmpty(clientKey));

                            break;

                        }

                    }
                    catch(JSONException e) {

                        e.printStackTrace();

                    }

                }

            }
        }

        // Both branches enable rewarded video and interstitial; the offerwall unit is added only
        // when a client key was found.
        if(isHasIronSrc) {
            IronSource.init(activity, key, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.OFFERWALL);
        }
        else {
            IronSource.init(activity, key, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        }
        
        IronSource.setAdaptersDebug(false);
        
        IntegrationHelper.validateIntegration(activity);
        
        // reward ad
        IronSource.setRewardedVideoListener(new RewardedVideoAdListener(container));
        
        // interstitial ad
        IronSource.setInterstitialListener(new InterstitialAdListener(container));
        IronSource.loadInterstitial();
        
        {
            OfferwallState state = this.networks;

            // Offerwalls are added only when networks starts with none.
            if(state.offers.size() <= 0) {

                if (config != null) {

                    config.toString();

                    // Any exception in this block, including a missing "config" array, stops the
                    // whole loop, so entries after a bad one are not added.
                    try {

                        JSONArray configList = config.getJSONArray("config");

                        for(int i=0; i< configList.length(); i++) {

                            JSONObject itemObj = configList.optJSONObject(i);

                            String adName = JsonUtils.getString(itemObj, "name");

                            JSONObject adConfig = JsonUtils.getObject(itemObj, "config");

                            String adKey = JsonUtils.getString(adConfig, "client_key");

                            // Entries without a name or a client key are skipped.
                            if(!TextUtils.isEmpty(adName)
                            && !TextUtils.isEmpty(adKey)) {

                                int type;
                                {
                                    // The name is mapped to a type ignoring case: "TapJoy" gives
                                    // 0, and an unknown name gives -1, which matches no case below
                                    // and adds nothing.
                                    String item = adName.toLowerCase();

                                    switch(item) {
                                        case "tapjoy" : {
                                            type = 0;
                                            break;
                                        }

                                        case "ironsource" : {
                                            type = 1;
                                            break;
                                        }

                                        case "fyber" : {
                                            type = 2;
                                            break;
                                        }

                                        default : {
                                            type = -1;
                                            break;
                                        }
                                    }
                                }
                                switch(type) {
                                    case 0 : {
                                        TapjoyOfferwall wall = new TapjoyOfferwall(state.activity, state.listener);

                                        state.offers.add(wall);

                                        wall.init(userId, adKey);
                                        break;
                                    }

                                    case 1 : {
                                        IronSourceOfferwall wall = new IronSourceOfferwall(state.activity, state.listener);

                                        // Each offerwall is added to the list before its setup
                                        // call.
                                        state.offers.add(wall);

                                        wall.setUpListener();
                                        break;
                                    }

                                    case 2 : {
                                        String appId = JsonUtils.getString(adConfig, "app_id");

                                        // A Fyber entry also needs "app_id"; without it nothing is
                                        // added.
                                        if(!TextUtils.isEmpty(appId)) {
                                            FyberOfferwall wall = new FyberOfferwall(state.activity, state.listener);

                                            state.offers.add(wall);

                                            wall.init(userId, appId, adKey);
                                        }
                                        break;
                                    }
                                }

                            }

                        }

                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                }

                state.offers.size();

            }
        }
        
    }
    
    /**
     * Returns true at the first offerwall that reports itself available, and false when there are
     * none or networks is null.
     */
    public boolean isAnyReady() {
        
        boolean ret = false;
        
        {
            OfferwallState state = this.networks;
            
            if(state != null) {
            
                for(Offerwall wall : state.offers) {
                
                    if(wall.isAvailable()) {
                    
                        ret = true;
                        
                        break;
                        
                    }
                    
                }
                
            }
            
        }
        
        return ret;
        
    }
    
    /**
     * Forwards each offerwall event to the OfferwallAdListener given to the constructor.
     */
    public final OfferwallEvents adListener = new OfferwallEvents() {

        @Override
        public void onAvailable(String code) {
        
           listener.onAvailable(code);
        }

        @Override
        public void onClosed() {
            
            listener.onClosed();
            
        }
        
    };
    
}
