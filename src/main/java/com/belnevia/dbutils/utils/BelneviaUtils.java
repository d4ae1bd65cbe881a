/*
 * Opens links, keeps one-time first-open flags in its own preferences file, opens this app's
 * settings page and shows plain toasts. Both link openers go through startView, which turns a
 * missing handler into a toast instead of a crash.
 */
package com.belnevia.dbutils.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

public class BelneviaUtils {

    public static void openLink(Context context, String link) {
        startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    //用默认浏览器打开,没有默认浏览器时由系统选择
    public static void openLinkWithBrowserActivity(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo browser = context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);
        // "android" is the system chooser, returned when no browser is the default.
        if (browser != null && !"android".equals(browser.activityInfo.packageName)) {
            intent.setPackage(browser.activityInfo.packageName);
        }
        startView(context, intent);
    }

    private static void startView(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "没有可以打开链接的应用!");
        }
    }

    //某个功能是否第一次打开,第一次之后一直为false
    public static boolean isFunctionFirstOpen(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("function_first_open", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but the in-memory value changes at once, so a
        // second call made right after already sees false.
        boolean first = sp.getBoolean(key, true);
        if (first) sp.edit().putBoolean(key, false).apply();
        return first;
    }

    //本应用的系统详情页
    public static void toMyAppInfo(Context context) {
        AppUtils.openInstalledAppDetails(context, context.getPackageName());
    }

    /**
     * Uses the plain system toast, unlike DBToast.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
