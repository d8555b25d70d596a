/*
 * Defines the event types that flow through a single shared EventStream, events, so listeners can
 * react to ad requests, displays and failures. Every event carries an ad type and an integer
 * index. Each subclass reports a fixed kind number from getKind, so a consumer can branch on that
 * number instead of checking the class. Request and display events have two constructors each, and
 * a boolean records which one was used.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

public class AdEventBus {

    /**
     * The one stream that all event subclasses below are published to; it is created once for each
     * AdEventBus instance.
     */
    public final EventStream<Event> events = EventStream.create();

    public static abstract class Event {
        public final Constants.AdType adType;
        public final int index;

        public Event(Constants.AdType adType, int index) {
            this.adType = adType;
            this.index = index;
        }

        /**
         * The values are 0 for RequestEvent, 1 for DisplayEvent and 2 for FailureEvent; a new
         * subclass needs its own distinct number.
         */
        public abstract int getKind();
    }

    public static class RequestEvent extends Event {
        public final ResultProvider<WaterfallAuditResult> auditResult;
        public final boolean isPlaceholder;

        public RequestEvent(Constants.AdType adType, int index, ResultProvider<WaterfallAuditResult> auditResult) {
            super(adType, index);
            this.auditResult = auditResult;
            isPlaceholder = false;
        }

        /**
         * Used when no audit result exists yet, so auditResult is null and isPlaceholder is true;
         * readers must check the flag before using auditResult.
         */
        public RequestEvent(Constants.AdType adType, int index) {
            super(adType, index);
            this.auditResult = null;
            isPlaceholder = true;
        }

        @Override
        public int getKind() {
            return 0;
        }
    }

    public static class DisplayEvent extends Event {
        public final DisplayResult displayResult;
        public final AdDisplay adDisplay;
        public final WaterfallAuditResult auditResult;
        public final boolean isDisplayed;

        /**
         * The display-result form leaves adDisplay and auditResult null and sets isDisplayed to
         * true.
         */
        public DisplayEvent(Constants.AdType adType, int index, DisplayResult displayResult) {
            super(adType, index);
            this.displayResult = displayResult;
            this.adDisplay = null;
            this.auditResult = null;
            this.isDisplayed = true;
        }

        /**
         * The audit form takes the ad type and index from the audit result, using its placement id
         * as the index, and leaves displayResult null with isDisplayed false.
         */
        public DisplayEvent(WaterfallAuditResult auditResult, AdDisplay adDisplay) {
            super(auditResult.getAdType(), auditResult.getPlacementId());
            this.auditResult = auditResult;
            this.adDisplay = adDisplay;
            this.displayResult = null;
            this.isDisplayed = false;
        }

        @Override
        public int getKind() {
            return 1;
        }
    }

    public static class FailureEvent extends Event {
        public FailureEvent(Constants.AdType adType, int index) {
            super(adType, index);
        }

        @Override
        public int getKind() {
            return 2;
        }
    }

}
