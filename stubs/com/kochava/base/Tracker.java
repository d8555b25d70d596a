package com.kochava.base;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Kochava attribution tracker (not served, and its service can't be had): it keeps
 * the configuration it is given and a device id of its own, sends nothing anywhere and has no
 * attribution to report. Called members only.
 */
public final class Tracker {

    private static Configuration configuration;
    private static String deviceId;

    private Tracker() {}

    public static synchronized void configure(Configuration config) {
        configuration = config;
        // Made once per process and never stored, so each app launch reports a new id.
        if (deviceId == null) deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized boolean isConfigured() {
        return configuration != null && configuration.appGuid != null && !configuration.appGuid.isEmpty();
    }

    public static synchronized String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    /** No attribution service here, so there is never an attribution to give. */
    public static String getAttribution() {
        return "";
    }

    public static void setIdentityLink(IdentityLink link) {}

    /**
     * Drops the event; nothing is sent.
     */
    public static void sendEvent(Event event) {}

    public static final class Configuration {
        final Context context;
        String appGuid;
        int logLevel;
        /**
         * Stored but never called, since no attribution ever arrives.
         */
        AttributionUpdateListener listener;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public static final class IdentityLink {
        public IdentityLink add(String key, String value) {
            return this;
        }
    }

    public static final class Event {
        public Event(int eventType) {}

        public Event(String eventName) {}

        public Event setContentType(String value) { return this; }

        public Event setDescription(String value) { return this; }

        public Event setContentId(String value) { return this; }

        public Event setAdType(String value) { return this; }

        public Event setAdPlacement(String value) { return this; }

        public Event setName(String value) { return this; }

        public Event setCurrency(String value) { return this; }

        public Event setPrice(double value) { return this; }
    }
}
