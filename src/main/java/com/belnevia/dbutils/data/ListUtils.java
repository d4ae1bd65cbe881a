/*
 * Filters a string list down to the entries containing a given substring.
 */
package com.belnevia.dbutils.data;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    public static List<String> getContainsItemsList(List<String> oldList,String... contains){
        List<String> list=new ArrayList<>();
        for (String str:oldList){
            // Only contains[0] is tested, and with no arguments nothing passes, so the result is
            // empty; e.g. ["ab","cd"] with "b" gives ["ab"].
            if (contains.length>0&&str.contains(contains[0]))list.add(str);
        }
        return list;
    }
}
