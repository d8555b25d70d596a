/*
 * Receives Unity Ads SDK callbacks through one shared instance and forwards each to the
 * UnityAdsAdapter registered for that placement id. Adapters register in one of two concurrent
 * maps, rewarded video or interstitial, held through weak references so this registry does not
 * keep an adapter alive. Each placement callback checks the rewarded map first and the
 * interstitial map only if the id is absent there. The initialization result goes to the one
 * adapter set through addFirstInitiator, and that reference is then cleared. Errors, readiness and
 * placement state changes are only logged.
 */
package com.ironsource.adapters.unityads;

import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is singleton that manages unity mediation. it supply interstitial with callback to let
 * adapter know that its inner manager got callback from unity
 */
public final class UnityAdsSingletonAdapter implements IUnityAdsListener, IUnityAdsExtendedListener, IUnityAdsInitializationListener, IUnityAdsLoadListener {
    /**
     * Created lazily by getInstance and never replaced or reset, so every caller shares the same
     * two maps and pending initiator.
     */
    private static UnityAdsSingletonAdapter mInstance = null;
    /**
     * Interstitial adapters keyed by placement id; a second registration for the same id
     * overwrites the first.
     */
    private ConcurrentHashMap<String, WeakReference<UnityAdsAdapter>> mISDelegates;
    /**
     * Rewarded-video adapters keyed by placement id; on any callback this map takes priority over
     * the interstitial one.
     */
    private ConcurrentHashMap<String, WeakReference<UnityAdsAdapter>> mRVDelegates;

    /**
     * Holds the adapter waiting for the SDK initialization result; it is null when none is pending
     * or after a result has been delivered.
     */
    private WeakReference<UnityAdsAdapter> mInitAdapter = null;

    private UnityAdsSingletonAdapter() {
        mRVDelegates = new ConcurrentHashMap<>();
        mISDelegates = new ConcurrentHashMap<>();
    }

    /**
     * Synchronized so two threads calling at the same time cannot each build an instance and end
     * up with separate maps.
     */
    public static synchronized UnityAdsSingletonAdapter getInstance() {
        if (mInstance == null) {
            mInstance = new UnityAdsSingletonAdapter();
        }
        return mInstance;
    }

    /*
     * set first weakRef of adapter that will get callback when the initialization completed
     */
    public void addFirstInitiator(WeakReference<UnityAdsAdapter> weakAdapterRef) {
        // Replaces any adapter already waiting, so only the latest caller before the SDK reports
        // back receives the result.
        mInitAdapter = weakAdapterRef;
    }

    /**
     * Unlike the rewarded map, this map is consulted only when the placement id is not in the
     * rewarded map.
     */
    public void addInterstitialListener(String placementId, WeakReference<UnityAdsAdapter> listener) {
        mISDelegates.put(placementId, listener);
    }

    public void addRewardedVideoListener(String placementId, WeakReference<UnityAdsAdapter> listener) {
        mRVDelegates.put(placementId, listener);
    }

    @Override
    public void onInitializationComplete() {
        // The adapter may have been garbage collected; the result is then dropped silently.
        if (mInitAdapter != null) {
            UnityAdsAdapter adapterRef = mInitAdapter.get();
            if (adapterRef != null)
                adapterRef.onInitSuccess();
        }
        // Cleared after delivery, so a later initialization callback reaches no adapter unless
        // addFirstInitiator is called again.
        mInitAdapter = null;
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        // Same delivery as the success path; only the message text is passed on, and the error
        // enum is not forwarded.
        if (mInitAdapter != null) {
            UnityAdsAdapter adapterRef = mInitAdapter.get();
            if (adapterRef != null)
                adapterRef.onInitFailed(message);
        }
        mInitAdapter = null;
    }

    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        // Rewarded wins: if the same id is registered as both rewarded and interstitial, only
        // onUnityRewardedAdLoaded is called.
        if (mRVDelegates.containsKey(placementId)) {
            WeakReference<UnityAdsAdapter> ref = mRVDelegates.get(placementId);
            // Each lookup goes through two null checks, one on the map entry and one on the weak
            // reference; a collected adapter means the load is ignored.
            if (ref != null) {
                UnityAdsAdapter adapterRef = ref.get();
                if (adapterRef != null)
                    adapterRef.onUnityRewardedAdLoaded(placementId);
            }
        } else if (mISDelegates.containsKey(placementId)) {
            WeakReference<UnityAdsAdapter> ref = mISDelegates.get(placementId);
            if (ref != null) {
                UnityAdsAdapter adapterRef = ref.get();
                if (adapterRef != null)
                    adapterRef.onUnityInterstitialAdLoaded(placementId);
            }
        }
    }

    @Override
    public void onUnityAdsClick(String placementId) {
        // A null or empty placement is logged at level 3 under INTERNAL and no adapter is
        // notified.
        if (TextUtils.isEmpty(placementId)) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "Missing params - placementId", 3);
            return;
        }

        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, this.toString() + " onUnityAdsClick placementId: <" + placementId + "> ", 0);

        // Both branches call the same onUnityAdsClick, so the map lookup only decides which
        // adapter receives it, not which method runs.
        if (mRVDelegates.containsKey(placementId)) {
            WeakReference<UnityAdsAdapter> ref = mRVDelegates.get(placementId);
            if (ref != null) {
                UnityAdsAdapter adapterRef = ref.get();
                if (adapterRef != null)
                    adapterRef.onUnityAdsClick(placementId);
            }
        } else if (mISDelegates.containsKey(placementId)) {
            WeakReference<UnityAdsAdapter> ref = mISDelegates.get(placementId);
            if (ref != null) {
                UnityAdsAdapter adapterRef = ref.get();
                if (adapterRef != null)
                    adapterRef.onUnityAdsClick(placementId);
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError errorType, String errorMessage) {
        // Errors carry no placement id, so they are logged here and no adapter is told about them.
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, "onUnityAdsError(errorType: " + errorType + ", errorMessage: " + errorMessage + ")", 0);
        switch (errorType) {
            case VIDEO_PLAYER_ERROR:
                break;
            case INIT_SANITY_CHECK_FAIL:
                break;
            case INVALID_ARGUMENT:
                break;
            case AD_BLOCKER_DETECTED:
                break;
            case NOT_INITIALIZED:
                break;
        }
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId) {
        // Failure is split like loading: onUnityRewardedAdFailedToLoad for rewarded ids, otherwise
        // onUnityInterstitialAdFailedToLoad.
        if (mRVDelegates.containsKey(placementId)) {
            WeakReference<UnityAdsAdapter> ref = mRVDelegates.get(placementId);
            if (ref != null) {
                UnityAdsAdapter adapterRef = ref.get();
                if (adapterRef != null)
                    adapterRef.onUnityRewardedAdFailedToLoad(placementId);
            }
        } else if (mISDelegates.containsKey(placementId)) {
            WeakReference<UnityAdsAdapter> ref = mISDelegates.get(placementId);
            if (ref != null) {
                UnityAdsAdapter adapterRef = ref.get();
                if (adapterRef != null)
                    adapterRef.onUnityInterstitialAdFailedToLoad(placementId);
            }
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Same empty-placement guard as clicks; the finish state is then passed through unchanged
        // to whichever adapter owns the id.
        if (TextUtils.isEmpty(placementId)) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "Missing params - placementId", 3);
            return;
        }

        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API,
                this.toString() + " onUnityAdsFinish placementId: <" + placementId + "> finishState: " + finishState, 0);
        if (mRVDelegates.containsKey(placementId)) {
            WeakReference<UnityAdsAdapter> ref = mRVDelegates.get(placementId);
            if (ref != null) {
                UnityAdsAdapter adapterRef = ref.get();
                if (adapterRef != null)
                    adapterRef.onUnityAdsFinish(placementId, finishState);
            }
        } else if (mISDelegates.containsKey(placementId)) {
            WeakReference<UnityAdsAdapter> ref = mISDelegates.get(placementId);
            if (ref != null) {
                UnityAdsAdapter adapterRef = ref.get();
                if (adapterRef != null)
                    adapterRef.onUnityAdsFinish(placementId, finishState);
            }
        }
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState fromState, UnityAds.PlacementState toState) {
        // State changes are only logged, together with the live UnityAds.isReady result for the
        // placement; no adapter is notified.
        if (TextUtils.isEmpty(placementId)) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "Missing params - placementId", 3);
            return;
        }

        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API,
                this.toString() + " onUnityAdsPlacementStateChanged placementId: <" + placementId + "> from " + fromState + " to " + toState + " is Ready: " + UnityAds.isReady(placementId), 0);
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        // Readiness is logged without any empty check and is not forwarded, so an adapter learns
        // of ad availability only through onUnityAdsAdLoaded.
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, this.toString() + "onUnityAdsReady placementId <" + placementId + ">", 0);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "Missing params - placementId", 3);
            return;
        }
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API,
                this.toString() + " onUnityAdsStart placementId: <" + placementId + ">", 0);
        // Start is routed like finish, with the same method on rewarded and interstitial adapters
        // and the rewarded map checked first.
        if (mRVDelegates.containsKey(placementId)) {
            WeakReference<UnityAdsAdapter> ref = mRVDelegates.get(placementId);
            if (ref != null) {
                UnityAdsAdapter adapterRef = ref.get();
                if (adapterRef != null)
                    adapterRef.onUnityAdsStart(placementId);
            }
        } else if (mISDelegates.containsKey(placementId)) {
            WeakReference<UnityAdsAdapter> ref = mISDelegates.get(placementId);
            if (ref != null) {
                UnityAdsAdapter adapterRef = ref.get();
                if (adapterRef != null)
                    adapterRef.onUnityAdsStart(placementId);
            }
        }
    }
}
