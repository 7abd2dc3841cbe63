/*
 * Wraps one SharedPreferences file opened by name and mode, adding a batch write of string pairs
 * and helpers to put and get longs.
 */
package com.fentadex.nutrifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named preferences file that also takes a whole map of keys at once.
 */
public class ComplexPreferences {

    private final SharedPreferences preferences;

    public ComplexPreferences(Context context, String namePreferences, int mode) {
        preferences = context.getSharedPreferences(namePreferences, mode);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void putKey(Map<String, String> values) {
        // A null map writes nothing, while an empty map still applies an empty edit.
        if (values == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply puts the values in memory at once and writes them to disk in the background.
        editor.apply();
    }

    public void putLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLongValue(String key) {
        // A key never written reads as 0.
        return preferences.getLong(key, 0);
    }
}
