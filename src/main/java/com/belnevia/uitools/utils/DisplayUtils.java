/*
 * Reads the screen height in pixels from the context's display metrics.
 */
package com.belnevia.uitools.utils;

import android.content.Context;

public class DisplayUtils {

    //屏幕高度,单位像素
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
