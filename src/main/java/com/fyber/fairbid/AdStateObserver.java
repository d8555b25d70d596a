/*
 * Tracks whether one placement's ad is ready and tells its observers when that value changes. It
 * also posts fetch or request failures to the shared event handler. The constructor computes the
 * first readiness value through refreshReadiness. Each later refresh compares the new value with
 * the stored one. Both failure methods send message code 9 carrying the placement id and a failure
 * text.
 */
package com.fyber.fairbid;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Constants;

import java.util.Observable;
import java.util.concurrent.Executor;

public class AdStateObserver extends Observable {

    public static final Executor executor = ThreadPools.backgroundExecutor();

    public final PlacementMetadata adRequest;
    public final NetworkPlacementManager adapter;
    public boolean isLoading;
    public boolean isReady;

    public AdStateObserver(
            final PlacementMetadata adRequest, final NetworkPlacementManager adapter) {
        this.adRequest = adRequest;
        this.adapter = adapter;
        // Computes isReady before any observer can subscribe, so a notification fired here reaches
        // no one.
        refreshReadiness();
    }

    public void refreshReadiness() {
        final boolean wasReady = isReady;
        NetworkPlacementManager manager = adapter;
        PlacementMetadata request = adRequest;
        final Constants.AdType adType = request.adType;
        boolean ready;
        // Banners are always considered ready
        if (adType == Constants.AdType.BANNER) {
            ready = true;
        } else {
            ready = manager.adapter.isReady(adType, request.placementId);
        }
        isReady = ready;
        // Notifies only on a flip, e.g. false to true, so repeated identical results stay silent.
        if (isReady != wasReady) {
            setChanged();
            super.notifyObservers();
        }
    }

    @Override
    public void notifyObservers() {
        // Forces setChanged, so every call notifies even when readiness has not changed.
        setChanged();
        super.notifyObservers();
    }

    public void reportFailure(final FetchFailure fetchFailure) {
        final Handler handler = EventBus.handler;
        final Message message =
                handler.obtainMessage(9);
        Pair<String, String> obj = new Pair<>(adRequest.placementId, fetchFailure.message);
        message.obj = obj;
        handler.sendMessage(message);
    }

    public void reportFailure(final RequestFailure requestFailure) {
        final Handler handler = EventBus.handler;
        final Message message =
                handler.obtainMessage(9);
        Pair<String, String> obj = new Pair<>(adRequest.placementId, requestFailure.name());
        message.obj = obj;
        handler.sendMessage(message);
    }

}
