/*
 * Checks whether text contains any of several substrings, stopping at the first hit.
 */
package com.belnevia.dbutils.utils;

public class StringUtils {

    //text包含其中任意一个时为true
    public static boolean contains(String text, String[] strings) {
        for (String s : strings) {
            if (text.contains(s)) return true;
        }
        return false;
    }
}
