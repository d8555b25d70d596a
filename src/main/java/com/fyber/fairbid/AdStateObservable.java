/*
 * Turns placement metadata that arrives through an Android Handler message into ad observer
 * objects, then tells registered java.util.Observer instances that the banner or non-banner list
 * has changed.
 */
package com.fyber.fairbid;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.fyber.fairbid.internal.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class AdStateObservable extends Observable {

    public static final Map<String, AdStateObservable> instances = new HashMap<>();

    public NetworkPlacementManager auditSource;
    public TestModeObserver requestFactory;
    public String requestId;

    /**
     * Both lists start empty and are replaced as a whole, never appended to, so a reader sees
     * either the old list or the new one.
     */
    public List<AdStateObserver> nonBannerRequests = Collections.emptyList();
    public List<AdStateObserver> bannerRequests = Collections.emptyList();

    public final Handler.Callback messageHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Pair<String, List<NetworkPlacementManager.PlacementMetadata>> data =
                    (Pair<String, List<NetworkPlacementManager.PlacementMetadata>>) msg.obj;
            // A message that carries a different request id is ignored, so results for an outdated
            // request never overwrite the lists.
            if (data.first.equals(requestId)) {
                List<AdStateObserver> observers = new ArrayList<>(data.second.size());
                for (NetworkPlacementManager.PlacementMetadata metadata : data.second) {
                    if (metadata.adType == Constants.AdType.BANNER) {
                        observers.add(new BannerAd(metadata, auditSource));
                        continue;
                    }
                    observers.add(new FullScreenAd(metadata, auditSource));
                }
                // Message code 4 fills the banner list and any other code fills the non-banner
                // list, whatever ad types the entries hold.
                if (msg.what == 4) {
                    bannerRequests = observers;
                } else {
                    nonBannerRequests = observers;
                }
                // setChanged must run first, or Observable.notifyObservers does nothing.
                setChanged();
                notifyObservers();
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    };
}
