package com.elledor.mytaxidriver.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/*
 * String-Werte in den Default-SharedPreferences (dieselbe Datei wie MySharedPreferences.getString/setString),
 * damit App und TaxiService dieselben Werte sehen (driver_id, provider_id, activeDriver, activeCar, ...)
 */
public class SharedPreferencesHelper {
    private final SharedPreferences prefs;

    public SharedPreferencesHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
