/*
 * Wraps PackageManager queries and system intents for listing, inspecting, launching, installing,
 * uninstalling and showing details of packages. Single-package lookups catch NameNotFoundException
 * and answer false or the package name instead of throwing. installApk and uninstallApk start
 * through the application context with FLAG_ACTIVITY_NEW_TASK, and installApk takes its content
 * URI from ShareUtils.getUri.
 */
package com.belnevia.dbutils.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    public static List<PackageInfo> getAllInstalledPackages(Context context) {
        // Flags 0 asks for no extra details such as activities or permissions.
        return context.getPackageManager().getInstalledPackages(0);
    }

    //不含系统应用
    public static List<PackageInfo> getUserInstalledPackages(Context context) {
        List<PackageInfo> list = new ArrayList<>();
        for (PackageInfo info : getAllInstalledPackages(context)) {
            // Keeps a package only when the FLAG_SYSTEM bit is clear, so flags of 0x1 drop the
            // package and 0x0 keep it.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) list.add(info);
        }
        return list;
    }

    public static boolean isSystemApplication(Context context, String packageName) {
        try {
            // A package that is not installed counts as not a system app rather than as an error.
            return (context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //应用是否被停用
    public static boolean isFreeze(Context context, String packageName) {
        try {
            // enabled is false once the package has been disabled, as pm disable-user in
            // ShellUtils does; a missing package reads as not frozen.
            return !context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * Falls back to the package name when the package is not installed.
     */
    public static String getApplicationNameByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    //没有启动入口的应用抛出ActivityNotFoundException
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null for a package with no launcher entry, and that
        // null is turned into an exception the caller must catch.
        if (intent == null) throw new ActivityNotFoundException(packageName);
        context.startActivity(intent);
    }

    //调用系统安装器. Batch loops call this and uninstallApk from worker threads, so both start
    //through the application context.
    public static void installApk(Context context, File file) {
        Uri uri = ShareUtils.getUri(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the FileProvider URI; NEW_TASK is needed because
        // the application context is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    public static void uninstallApk(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    //系统的应用详情页
    public static void openInstalledAppDetails(Context context, String packageName) {
        // Builds the package:<name> URI that the settings screen expects; NEW_TASK lets a
        // non-activity context start it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
