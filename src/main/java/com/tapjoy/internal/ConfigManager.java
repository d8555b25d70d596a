/*
 * Keeps a process-wide ConfigManager that owns one Configuration2. The first init call with a
 * non-null context restores configurations saved as JSON in private preferences. It then registers
 * an observer that copies the usage-tracking settings into EventTracker whenever the configuration
 * notifies. The observer also runs once right away.
 */
package com.tapjoy.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public final class ConfigManager {
    private static final ConfigManager DEFAULT_INSTANCE = new ConfigManager();
    private static ConfigManager instance = DEFAULT_INSTANCE;

    private Context context;
    public final Configuration2 configuration = new Configuration2();

    public static ConfigManager getInstance() {
        return instance;
    }

    public static Configuration2 getConfiguration() {
        return getInstance().configuration;
    }

    public final SharedPreferences getPreferences() {
        // Precondition: init must have run, because context stays null until then.
        return context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE);
    }

    public final synchronized void init(Context context) {
        // Only the first non-null context is accepted, so any later init call does nothing and
        // cannot register a second observer.
        if (context != null && this.context == null) {
            this.context = context;

            final SharedPreferences prefs = getPreferences();

            String configStr = getPreferences().getString("configurations", null);
            if (configStr != null) {
                try {
                    JsonMapReader json = JsonMapReader.fromString(configStr);
                    Map map;
                    try {
                        map = json.readMap();
                    } finally {
                        json.close();
                    }
                    // If the JSON cannot be read or loaded, the catch below deletes the stored
                    // string, so the next start does not fail the same way again.
                    configuration.load(map);
                } catch (Exception e) {
                    // Stored configurations could not be read; discard them
                    prefs.edit().remove("configurations").apply();
                }
            }

            Observer usageTrackingObserver = new Observer() {
                @Override
                public final void update(Observable obs, Object data) {
                    // Tracking stays off unless the configuration sets the flag explicitly.
                    EventTracker.setEnabled(configuration.getBoolean("usage_tracking_enabled", false));
                    Collection<?> excludes = null;
                    // The first entry, in entries order, whose exclude value is a List wins.
                    // Values that are not lists are skipped, and if no list is found, null clears
                    // the exclusions.
                    for (ConfigSource.ConfigEntry config : configuration.entries) {
                        Object o = config.get("usage_tracking_exclude");
                        if (o != null && List.class.isInstance(o)) {
                            excludes = List.class.cast(o);
                            break;
                        }
                    }
                    EventTracker.setExcludedEvents(excludes);
                }
            };
            configuration.addObserver(usageTrackingObserver);
            // This call applies the settings already loaded without waiting for a change
            // notification.
            usageTrackingObserver.update(configuration, null);
        }
    }
}
