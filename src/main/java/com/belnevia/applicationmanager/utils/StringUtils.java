package com.belnevia.applicationmanager.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * Whether text contains key, ignoring case. An empty key matches every text.
     */
    public static boolean containsIgnoreCase(String text, String key) {
        return text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }
}
