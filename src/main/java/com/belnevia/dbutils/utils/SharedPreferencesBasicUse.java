package com.belnevia.dbutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Its own preferences file, not the settings screen's; init must run before get or set.
 */
public class SharedPreferencesBasicUse {

    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
