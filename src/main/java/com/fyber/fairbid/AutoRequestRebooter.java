/*
 * Watches ad display events from the event bus and keeps each non-banner display whose show
 * succeeded until its close listener fires. Activity changes set a reboot flag. The next resume
 * from the pause signal consumes that flag and forces the close listener of each still-tracked
 * display to true. For that to happen, an activity change must come before a resume. Listener
 * callbacks run on the given scheduler.
 */
package com.fyber.fairbid;

import android.app.Activity;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoRequestRebooter implements EventStream.EventListener<AdEventBus.Event>, PauseSignal.Listener, ContextReference.ActivityListener {

    public final ScheduledExecutorService scheduler;
    /**
     * Synchronized because entries are added and removed from scheduler callbacks while onResume
     * copies the list.
     */
    public final List<AdEventBus.DisplayEvent> activeRequests;
    /**
     * Set by onActivityChanged and consumed once by onResume.
     */
    public final AtomicBoolean rebootNeeded;
    /**
     * Starts as null, so the first non-null activity always sets rebootNeeded to true.
     */
    public String lastActivity;

    public AutoRequestRebooter(ScheduledExecutorService scheduler) {
        this.activeRequests = Collections.synchronizedList(new ArrayList<>());
        this.rebootNeeded = new AtomicBoolean(false);
        this.scheduler = scheduler;
    }

    @Override
    public void onEvent(AdEventBus.Event event) {
        // Only events of kind 1 that are not banners pass; the cast below relies on such events
        // being DisplayEvents.
        if (event.getKind() != 1 || event.adType == Constants.AdType.BANNER) {
            return;
        }

        final AdEventBus.DisplayEvent displayEvent = (AdEventBus.DisplayEvent) event;
        final AdDisplay adDisplay = displayEvent.adDisplay;
        if (adDisplay != null) {
            // A null adDisplay means the event is ignored; otherwise tracking waits for the
            // displayed result on the scheduler.
            adDisplay.adDisplayedListener.addListener(
                    (b, e) -> onAdDisplayed(displayEvent, adDisplay, b, e),
                    scheduler
            );
        }
    }


    private void onAdDisplayed(final AdEventBus.DisplayEvent displayEvent, AdDisplay display, Boolean b, Throwable error) {
        // Only a true result tracks the display; false, null or an error leaves it untracked and
        // registers no close callback.
        if (Boolean.TRUE == b) {
            activeRequests.add(displayEvent);
            display.closeListener.addListener(
                    (b1, e1) -> onAdClosed(displayEvent, b1, e1),
                    scheduler
            );
        }
    }

    private void onAdClosed(final AdEventBus.DisplayEvent displayEvent, Boolean b, Throwable error) {
        // Runs on any close result, including an error, so every tracked display is dropped once
        // closed.
        activeRequests.remove(displayEvent);
    }

    @Override
    public void onPause(PauseSignal o) {
        // no-op
    }

    @Override
    public void onResume(PauseSignal o) {
        // compareAndSet clears the flag atomically, so only one resume acts on a given activity
        // change.
        if (rebootNeeded.compareAndSet(true, false)) {
            // Iterates a snapshot, since the close callbacks remove entries on the scheduler.
            for (AdEventBus.DisplayEvent displayEvent : new ArrayList<>(activeRequests)) {
                final MediationRequest mediationRequest = displayEvent.auditResult.mediationRequest;
                Logger.debug(
                        String.format(
                                "Autorequest for placement - %s and ad type - %s seems to be stopped. " +
                                    "Let's `reboot` it...",
                                mediationRequest.getPlacementId(),
                                mediationRequest.getAdType()
                        )
                );
                // Completing the close listener runs the onAdClosed callback registered earlier,
                // which removes this entry from activeRequests.
                displayEvent.adDisplay.closeListener.set(true);
            }
        }
    }

    @Override
    public void onActivityChanged(ContextReference sender, Activity activity) {
        if (activity != null) {
           String lastActivityName = lastActivity;
           lastActivity = activity.toString();
           // Example: moving from an activity whose string is "A@1" to "B@2" sets the flag to
           // true, while the same activity again sets it to false and cancels a pending reboot; a
           // null activity leaves the flag unchanged.
           rebootNeeded.set(!lastActivity.equals(lastActivityName));
        }
    }
}
