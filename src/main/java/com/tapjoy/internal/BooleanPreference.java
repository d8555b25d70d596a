/*
 * Stores one boolean under a fixed key in the given SharedPreferences, writing it in the
 * background through apply() and reading back false when the key is absent.
 */
package com.tapjoy.internal;

import android.content.SharedPreferences;

public final class BooleanPreference extends Preference {
    private final boolean defaultValue = false;

    public BooleanPreference(SharedPreferences prefs, String key) {
        super(prefs, key);
    }

    public final void setValue(boolean newValue) {
        preferences.edit().putBoolean(key, newValue).apply();
    }

    public final Boolean getValue() {
        return preferences.getBoolean(key, defaultValue);
    }
}
