/*
 * Hands out the default preferences file, the one that PreferenceManager-backed settings screens
 * read and write.
 */
package com.belnevia.dbutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class SharedPreferencesUtils {

    //设置界面写入的默认文件
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
