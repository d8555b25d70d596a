/*
 * Decides for each placement whether ads are requested again automatically, and keeps one retry
 * controller per placement that can be stopped, paused or resumed. shouldAutoRequest reads a
 * per-placement override and falls back to the global flag, and it always returns false for
 * banners. As a PauseSignal listener, onPause cancels every stored controller but leaves it in the
 * map, and onResume resets and restarts those same controllers. A controller removed by stopRetry
 * is therefore not started again on resume.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps track of the AutoRequest state for each ad placement.
 */
public final class AutoRequestManager implements PauseSignal.PauseListener {
    public final boolean autoRequestEnabled;
    /**
     * Per-placement overrides of autoRequestEnabled; a placement with no entry uses the global
     * flag.
     */
    public final ConcurrentHashMap<Integer, Boolean> enabledByPlacement;
    public final ScheduledExecutorService scheduledExecutorService;
    public final Function0<RetryController.RetrySchedule> scheduleBuilder;

    /**
     * Retry controllers keyed by placement id; removing an entry is what keeps onResume from
     * restarting that controller.
     */
    public final ConcurrentHashMap<Integer, RetryController> retryControllers;

    /**
     * Each interval is double the one before, from 10 up to 320; DefaultScheduleFactory pairs
     * these values with seconds.
     */
    public static final long[] RETRY_INTERVALS = new long[]{10L, 20L, 40L, 80L, 160L, 320L};

    @SuppressWarnings("unchecked")
    public AutoRequestManager(boolean autoRequestEnabled,
                              ScheduledExecutorService scheduledExecutorService,
                              Function0<? extends RetryController.RetrySchedule> scheduleBuilder) {
        Intrinsics.checkNotNullParameter(scheduledExecutorService, "scheduledExecutorService");
        Intrinsics.checkNotNullParameter(scheduleBuilder, "scheduleBuilder");
        this.autoRequestEnabled = autoRequestEnabled;
        this.scheduledExecutorService = scheduledExecutorService;
        this.scheduleBuilder = (Function0<RetryController.RetrySchedule>) scheduleBuilder;
        this.enabledByPlacement = new ConcurrentHashMap<>();
        this.retryControllers = new ConcurrentHashMap<>();
    }

    /**
     * When the value-4 bit of defaultsMask is set, the builder argument is ignored and
     * DefaultScheduleFactory.INSTANCE is used instead; for example, mask 4 or 5 picks the default,
     * while mask 0 or 3 keeps the argument.
     */
    public AutoRequestManager(boolean autoRequestEnabled,
                              ScheduledExecutorService scheduledExecutorService,
                              Function0 scheduleBuilder,
                              int defaultsMask) {
        // bit 4 of the mask selects the default retry schedule
        this(autoRequestEnabled, scheduledExecutorService,
                (defaultsMask & 4) != 0 ? DefaultScheduleFactory.INSTANCE : scheduleBuilder);
    }

    public AutoRequestManager(boolean autoRequestEnabled,
                              ScheduledExecutorService scheduledExecutorService) {
        // Passes a null builder together with mask 4, so the null is replaced by the default
        // schedule factory.
        this(autoRequestEnabled, scheduledExecutorService, null, 4);
    }

    public final boolean shouldAutoRequest(Constants.AdType adType, int placementId) {
        Intrinsics.checkNotNullParameter(adType, "adType");
        if (adType == Constants.AdType.BANNER) {
            // auto request is never going to be enabled for Banners
            return false;
        }
        Boolean bool = enabledByPlacement.get(placementId);
        // Example: with the global flag true and placement 7 stored as false, placement 7 gives
        // false, while placement 8, which has no entry, gives true.
        return (bool != null) ? bool.booleanValue() : autoRequestEnabled;
    }

    public final void stopRetry(int placementId) {
        // Because remove takes the entry out, the stop happens once; a second call for the same
        // placement finds nothing and does nothing.
        RetryController remove = retryControllers.remove(Integer.valueOf(placementId));
        if (remove != null) {
            (remove).cancel();
            Logger.debug("AutoRequestController - Stopping retry mechanism for " + placementId);
        }
    }

    @Override
    public void onResume(PauseSignal pauseSignal) {
        Intrinsics.checkNotNullParameter(pauseSignal, "pauseSignal");
        // Iterating the ConcurrentHashMap does not throw if controllers are added or removed while
        // the loop runs.
        for (Map.Entry<Integer, RetryController> entry : this.retryControllers.entrySet()) {
            int placementId = ((int) entry.getKey());
            RetryController retryController = entry.getValue();
            Logger.debug("AutoRequestController - Resuming retry mechanism for placement " + placementId);
            (retryController).reset();
            (retryController).start();
        }
    }

    @Override
    public void onPause(PauseSignal pauseSignal) {
        Intrinsics.checkNotNullParameter(pauseSignal, "pauseSignal");
        for (Map.Entry<Integer, RetryController> entry : this.retryControllers.entrySet()) {
            int placementId = ((int) entry.getKey());
            RetryController retryController = entry.getValue();
            Logger.debug("AutoRequestController - Resetting retry interval for placement " + placementId);
            (retryController).cancel();
        }
    }

    public static final class DefaultRetryConfig {

    }

    public static final DefaultRetryConfig DEFAULT_BUILDER = new DefaultRetryConfig();
}
