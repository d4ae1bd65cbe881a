/*
 * Starts an activity by its class with an explicit intent and no extras.
 */
package com.belnevia.dbutils.utils.component;

import android.content.Context;
import android.content.Intent;

public class ActivityUtils {

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}
