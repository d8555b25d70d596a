/*
 * Static front end for usage events. Each event is checked against an exclusion set and an enabled
 * flag, then passed with a timestamp from Environment2 to a single backend. The backend can be
 * installed only once. Changes to the enabled flag become onStart and onStop calls on it.
 * TrackedEvent collects sorted properties and timings. A per-thread map keyed by event name lets
 * code start an event in one place and take it, timed, later on the same thread.
 */
package com.tapjoy.internal;

import android.os.SystemClock;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

public abstract class EventTracker {
    private static volatile boolean enabled = false;
    @Nullable
    public static Set<String> excludedEvents = null;

    /**
     * Set at most once, by setBackend.
     */
    private static EventTracker backend;

    /**
     * Each thread gets its own map, so an event started on one thread is not visible to peekEvent
     * or takeEvent on another thread.
     */
    private static final ThreadLocal<Map<String, TrackedEvent>> pendingEvents = new ThreadLocal<Map<String, TrackedEvent>>() {
        @Override
        public final Map<String, TrackedEvent> initialValue() {
            return new HashMap<String, TrackedEvent>();
        }
    };

    public static void setEnabled(boolean value) {
        // Only real changes reach the backend; setting the same value twice does nothing.
        if (enabled != value) {
            enabled = value;
            if (backend != null) {
                if (value) {
                    backend.onStart(Environment2.currentTimeMillis());
                } else {
                    backend.onStop();
                }
            }
        }
    }

    public static void setBackend(EventTrackerBackend backend) {
        // Later calls are ignored. A backend installed while tracking is already enabled is
        // started at once, because it missed the earlier onStart.
        if (EventTracker.backend == null) {
            EventTracker.backend = backend;
            if (enabled) {
                backend.onStart(Environment2.currentTimeMillis());
            }
        }
    }


    public static void setExcludedEvents(Collection value) {
        // Null or empty turns filtering off. Otherwise the names are copied into a new HashSet.
        if (value == null || value.isEmpty()) {
            excludedEvents = null;
        } else {
            excludedEvents = new HashSet<String>(value);
        }
    }

    public static void track(String name, String properties, Map<String, Long> timings) {
        dispatch(name, properties, timings);
    }

    public static void trackMap(String name, @Nullable TreeMap<String, Object> properties, @Nullable Map<String, Long> timings) {
        // Because properties is a TreeMap, its keys are JSON-encoded in sorted order.
        dispatch(name, properties != null ? JsonEncoder.toJson((Object) properties) : null, timings);
    }

    private static void dispatch(String name, @Nullable String properties, @Nullable Map<String, Long> timings) {
        // Exclusion is checked before the enabled flag, so an excluded name is dropped even when
        // tracking is on.
        Set<String> excludedEvents = EventTracker.excludedEvents;
        if (excludedEvents != null && excludedEvents.contains(name)) {
            return;
        }
        if (enabled) {
            EventTracker backend = EventTracker.backend;
            if (backend != null) {
                backend.onEvent(Environment2.currentTimeMillis(), name, properties, timings);
            }
        }
    }

    public static TrackedEvent startEvent(String name) {
        TrackedEvent event = new TrackedEvent(name).start();
        // This replaces any pending event with the same name on this thread.
        pendingEvents.get().put(name, event);
        return event;
    }

    public static TrackedEvent newEvent(String name) {
        return new TrackedEvent(name);
    }

    public static void putEvent(String name, TrackedEvent event) {
        // An event is stored only under its own name, which keeps each map key equal to its
        // event's name. A null event is ignored.
        if (event != null && name.equals(event.name)) {
            pendingEvents.get().put(name, event);
        }
    }

    public static TrackedEvent peekEvent(String name) {
        return pendingEvents.get().get(name);
    }

    public static TrackedEvent removeEvent(String name) {
        return pendingEvents.get().remove(name);
    }

    public static TrackedEvent takeEvent(String name) {
        TrackedEvent event = removeEvent(name);
        // If nothing is pending, a fresh untimed event is returned, so callers can always add to
        // it and send it.
        return event != null ? event.stop() : new TrackedEvent(name);
    }

    public abstract void onStart(long elapsedMillis);

    public abstract void onEvent(long elapsedMillis, String name, @Nullable String properties, @Nullable Map<String, Long> timings);

    public abstract void onStop();

    public static final class TrackedEvent {
        public final String name;
        private final TreeMap<String, Object> properties = new TreeMap<String, Object>();
        private final Map<String, Long> timings = new HashMap<String, Long>();
        /**
         * -1 means the event was never started, or reading the clock failed.
         */
        private volatile long startTime = -1;

        public TrackedEvent(String name) {
            this.name = name;
        }

        public final TrackedEvent start() {
            try {
                startTime = SystemClock.elapsedRealtime();
            } catch (NullPointerException e) {
                startTime = -1;
            }
            return this;
        }

        public final TrackedEvent stop() {
            long startTime = this.startTime;
            // Example: started at 5000 ms and stopped at 5750 ms gives spent_time 750. Calling
            // stop again overwrites that value with the newer interval.
            if (startTime != -1) {
                try {
                    putTiming("spent_time", SystemClock.elapsedRealtime() - startTime);
                } catch (NullPointerException e) {
                }
            }
            return this;
        }

        public final TrackedEvent putFailure(String value) {
            return putProperty("failure", value);
        }

        public final TrackedEvent putMisuse(String value) {
            return putProperty("misuse", value);
        }

        public final TrackedEvent putProperty(String key, Object value) {
            properties.put(key, value);
            return this;
        }

        public final TrackedEvent putProperties(Map<String, Object> properties) {
            if (properties != null) {
                this.properties.putAll(properties);
            }
            return this;
        }

        public final TrackedEvent putTiming(String key, long value) {
            timings.put(key, value);
            return this;
        }

        public final TrackedEvent putTimings(Map<String, Long> timings) {
            if (timings != null) {
                this.timings.putAll(timings);
            }
            return this;
        }

        /**
         * Empty maps are sent as null. Because send goes through track, exclusion and the enabled
         * flag still apply.
         */
        public final void send() {
            EventTracker.track(
                    name,
                    properties.size() > 0 ? JsonEncoder.toJson((Object) properties) : null,
                    timings.size() > 0 ? timings : null);
        }
    }
}
