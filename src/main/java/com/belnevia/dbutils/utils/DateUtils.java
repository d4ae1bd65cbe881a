package com.belnevia.dbutils.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * How long ago the date was: under a minute (or in the future) is 刚刚, then minutes, hours,
     * days up to 30, months of 30 days up to 365 days, then years.
     */
    public static String humanInterval(Date date) {
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        long days = minutes / (60 * 24);
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 60 * 24) return minutes / 60 + "小时前";
        if (days < 30) return days + "天前";
        if (days < 365) return days / 30 + "个月前";
        return days / 365 + "年前";
    }
}
