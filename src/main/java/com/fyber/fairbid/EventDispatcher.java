/*
 * Forwards analytics events to the queuing sender, but only when remote configuration switches
 * allow them.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class EventDispatcher {

    public final QueuingEventSender queue;

    public final FallbackAdapter remoteConfig;

    public EventDispatcher(QueuingEventSender queue, FallbackAdapter remoteConfig) {
        this.queue = queue;
        this.remoteConfig = remoteConfig;
    }

    /**
     * Queues an event, unless events in general or this event id are disabled by remote configuration.
     */
    public void enqueueEvent(AnalyticsEvent analyticsEvent) {
        int analyticsEventId = analyticsEvent.config.id;
        Boolean enabledByDefault = Boolean.TRUE;
        // Both the global "enabled" key and the key made from the event id (for example "42" for
        // event 42) must read true, and true is passed as the fallback value for each lookup.
        if (remoteConfig.getBoolean("enabled", enabledByDefault).booleanValue()
                && remoteConfig.getBoolean(Integer.toString(analyticsEventId), enabledByDefault).booleanValue()) {
            QueuingEventSender queue = this.queue;
            Intrinsics.checkNotNullParameter(analyticsEvent, "event");
            String eventMessage;
            // If offer returns false, the queue has refused the event; it is dropped and only
            // logged.
            if (queue.eventQueue.offer(analyticsEvent)) {
                eventMessage = "[QueuingEventSender] The event " + analyticsEvent.config.id + " has been queued successfully";
                Logger.debug(eventMessage);
                // compareAndSet lets only one caller flip the sending flag from true to false and
                // call sendNext, so two concurrent enqueues cannot both start it; when the flag is
                // already false, the event simply waits in the queue.
                if (queue.sending.compareAndSet(true, false)) {
                    queue.sendNext();
                }
            } else {
                eventMessage = "[QueuingEventSender] Discarding event " + analyticsEvent.config.id + " - the queue has reached its maximum size of 10000";
                Logger.debug(eventMessage);
            }

        } else {
            Logger.format("Event %d is not being sent - disabled by remote configuration.", analyticsEventId);
        }
    }
}
