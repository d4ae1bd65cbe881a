/*
 * Static helpers shared across the app: pinning a launcher shortcut, simple dialogs, batch install
 * and uninstall, and reading settings and storage folders. installApks and uninstallApks ask for
 * confirmation, then run the batch on a worker thread. They pick the route for each item from
 * getImplementWay and post progress and completion back through runOnUiThread, both to the tip
 * overlay and to the caller's OnCompleteListener. getImplementWay and getSortWay turn string
 * settings from the default preference file into integer codes. The directory getters derive the
 * export and receive folders from one stored extractDir path.
 */
package com.belnevia.applicationmanager.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.bean.AppBaseInfo;
import com.belnevia.applicationmanager.bean.AppScanBaseInfo;
import com.belnevia.applicationmanager.dialog.MdcDialog;
import com.belnevia.applicationmanager.dialog.TipAlertDialog;
import com.belnevia.applicationmanager.impl.OnCompleteListener;
import com.belnevia.applicationmanager.shizuku.Shell;
import com.belnevia.applicationmanager.shizuku.ShizukuShell;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.dbutils.utils.AppUtils;
import com.belnevia.dbutils.utils.BelneviaUtils;
import com.belnevia.dbutils.utils.FileUtils;
import com.belnevia.dbutils.utils.SharedPreferencesBasicUse;
import com.belnevia.dbutils.utils.ShellUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;

public class OtherUtils {

    /**
     * On API 26+ this asks the launcher to pin a shortcut that fires intent, with the intent's
     * action forced to ACTION_VIEW; the caller's Intent object is changed in place. On older
     * versions it only shows a toast, and when pinning is unsupported nothing happens.
     */
    public static void addShortCut(Context context, String name, int iconRes, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上就支持
            // Android提供了ShortcutManager类来创建快捷方式
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                intent.setAction(Intent.ACTION_VIEW);
                // 使用Builder来创建快捷方式
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, "The only id" + (int) (Math.random() * 10000))
                        .setIcon(Icon.createWithResource(context, iconRes))
                        .setShortLabel(name)
                        .setIntent(intent)
                        .build();
                // The same intent is wrapped as a broadcast PendingIntent, whose sender the system
                // fires once the shortcut is pinned.
                PendingIntent shortcutCallbackIntent =
                        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // 创建快捷方式的系统行为
                shortcutManager.requestPinShortcut(pinShortcutInfo, shortcutCallbackIntent.getIntentSender());
            }
        } else {
            BelneviaUtils.showToast(context, "当前系统不支持快捷方式!");
        }
    }

    /**
     * Shows a titled message dialog with a single confirm button that only dismisses it, and
     * returns the dialog already on screen.
     */
    public static AlertDialog showDialog(Context context, String text) {
        return new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme).setTitle("提示").setMessage(text).setPositiveButton("确认", null).show();
    }

    /**
     * Both branches run the same batch and differ only in the confirmation text. The single-item
     * branch reads element 0, so the list must hold at least one entry. Nothing runs until the
     * user confirms; start() is then called on the UI thread before the worker thread begins.
     */
    public static void installApks(Activity activity, ArrayList<AppScanBaseInfo> appScanBaseInfos, OnCompleteListener onCompleteListener) {

        if (appScanBaseInfos.size() <= 1) {
            MdcDialog.showConfirmDialog(activity, "提示", "确定安装 " + appScanBaseInfos.get(0).getName() + " 嘛?",
                    new MdcDialog.OnConfirmDialogButtonListener() {
                        @Override
                        public void confirm() {
                            onCompleteListener.start();
                            TipAlertDialog.getInstance(activity).showTipLayout("正在批量安装...");

                            new Thread(() -> {
                                for (int i = 0; i < appScanBaseInfos.size(); i++) {
                                    String filePath = appScanBaseInfos.get(i).getPath();

                                    // The route is read from preferences once per item, so a
                                    // setting change during a batch applies to later items. A code
                                    // of 0 matches no case, so that item is skipped while progress
                                    // is still reported.
                                    switch (OtherUtils.getImplementWay(activity)) {
                                        case 1:

                                            // The normal route uses AppUtils.installApk unless
                                            // this app is itself a system application; in that
                                            // case it runs pm install -r through ShellUtils.
                                            // Quoting example: a path a'b.apk becomes
                                            // 'a'\''b.apk', which closes the quote, adds an
                                            // escaped quote and reopens the quote.
                                            if (!AppUtils.isSystemApplication(activity, activity.getPackageName())) {
                                                AppUtils.installApk(activity, new File(filePath));
                                            } else {
                                                // 路径加引号，防止空格或特殊字符被 shell 解析
                                                ShellUtils.execCommand(" pm install -r '" + filePath.replace("'", "'\\''") + "'", false);
                                            }
                                            break;
                                        case 2:
                                            ShellUtils.installApk(filePath);
                                            break;
                                        case 3:
                                            ShizukuShell.getInstance().exec(new Shell.Command("pm", "install -r ", filePath));
                                            break;
                                    }

                                    // Copies the loop index into a final variable for the lambda.
                                    // Progress uses the index before the item counts as done: with
                                    // 4 items it reports 0, 25, 50 and 75, and 100 is never sent;
                                    // complete() marks the end instead.
                                    final int ii = i;
                                    activity.runOnUiThread(() -> {
                                        TipAlertDialog.getInstance(activity).showTipLayout("正在安装 " + appScanBaseInfos.get(ii).getName() + "\n总进度:" + (int) ((float) ii / appScanBaseInfos.size() * 100) + "%");

                                        onCompleteListener.progress((int) ((float) ii / appScanBaseInfos.size() * 100));
                                    });
                                }

                                // Posted from the same thread after every progress post, so the UI
                                // queue runs it last; it hides the tip, shows a toast and calls
                                // complete().
                                activity.runOnUiThread(() -> {
                                    TipAlertDialog.getInstance(activity).hideTipLayout();
                                    DBToast.showText(activity, "安装完成!", true);
                                    onCompleteListener.complete();
                                });

                            }).start();

                        }

                        @Override
                        public void cancel() {

                        }
                    }).getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
        } else {

            // Multi-item path, with a confirmation that shows the total count.
            MdcDialog.showConfirmDialog(activity, "提示", "确定安装共 " + appScanBaseInfos.size() + " 个软件包嘛?",
                    new MdcDialog.OnConfirmDialogButtonListener() {
                        @Override
                        public void confirm() {
                            onCompleteListener.start();
                            TipAlertDialog.getInstance(activity).showTipLayout("正在批量安装...");

                            new Thread(() -> {
                                for (int i = 0; i < appScanBaseInfos.size(); i++) {
                                    String filePath = appScanBaseInfos.get(i).getPath();

                                    switch (OtherUtils.getImplementWay(activity)) {
                                        case 1:

                                            if (!AppUtils.isSystemApplication(activity, activity.getPackageName())) {
                                                AppUtils.installApk(activity, new File(filePath));
                                            } else {
                                                // 路径加引号，防止空格或特殊字符被 shell 解析
                                                ShellUtils.execCommand(" pm install -r '" + filePath.replace("'", "'\\''") + "'", false);
                                            }
                                            break;
                                        case 2:
                                            ShellUtils.installApk(filePath);
                                            break;
                                        case 3:
                                            ShizukuShell.getInstance().exec(new Shell.Command("pm", "install -r ", filePath));
                                            break;
                                    }

                                    final int ii = i;
                                    activity.runOnUiThread(() -> {
                                        TipAlertDialog.getInstance(activity).showTipLayout("正在安装 " + appScanBaseInfos.get(ii).getName() + "\n总进度:" + (int) ((float) ii / appScanBaseInfos.size() * 100) + "%");

                                        onCompleteListener.progress((int) ((float) ii / appScanBaseInfos.size() * 100));
                                    });
                                }

                                activity.runOnUiThread(() -> {
                                    TipAlertDialog.getInstance(activity).hideTipLayout();
                                    DBToast.showText(activity, "安装完成!", true);
                                    onCompleteListener.complete();
                                });

                            }).start();

                        }

                        @Override
                        public void cancel() {

                        }
                    }).getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
        }
    }

    /**
     * Mirrors installApks for package names: a confirmation, then a worker thread that removes
     * each package by the configured route and posts progress. Unlike installation it ends without
     * a toast. The single-item branch reads element 0, so the list must not be empty.
     */
    public static void uninstallApks(Activity activity, ArrayList<AppBaseInfo> appBaseInfos, OnCompleteListener onCompleteListener) {
        if (appBaseInfos.size() <= 1) {
            MdcDialog.showConfirmDialog(activity, "提示", "确定卸载 " + appBaseInfos.get(0).getName() + " 嘛?", new MdcDialog.OnConfirmDialogButtonListener() {
                @Override
                public void confirm() {
                    onCompleteListener.start();
                    TipAlertDialog.getInstance(activity).showTipLayout("正在批量卸载...");

                    new Thread(() -> {
                        for (int i = 0; i < appBaseInfos.size(); i++) {
                            String pkgName = appBaseInfos.get(i).getPackageName();

                            switch (OtherUtils.getImplementWay(activity)) {
                                case 1:

                                    // If this app is not a system application, the normal route
                                    // uses AppUtils.uninstallApk; otherwise it runs pm uninstall
                                    // with the package name appended unquoted.
                                    if (!AppUtils.isSystemApplication(activity, activity.getPackageName())) {
                                        AppUtils.uninstallApk(activity, pkgName);
                                    } else {
                                        ShellUtils.execCommand(" pm uninstall " + pkgName, false);
                                    }
                                    break;
                                // The root route delegates to ShellUtils.uninstallApk; the Shizuku
                                // route sends a pm uninstall command through ShizukuShell.
                                case 2:
                                    ShellUtils.uninstallApk(pkgName);
                                    break;
                                case 3:
                                    ShizukuShell.getInstance().exec(new Shell.Command("pm uninstall ", pkgName));
                                    break;
                            }

                            final int ii = i;
                            activity.runOnUiThread(() -> {
                                // Same progress rule as installation: with 2 packages the steps
                                // read 0% and 50%.
                                TipAlertDialog.getInstance(activity).showTipLayout("正在卸载 " + appBaseInfos.get(ii).getName() + "\n总进度:" + (int) ((float) ii / appBaseInfos.size() * 100) + "%");

                                onCompleteListener.progress((int) ((float) ii / appBaseInfos.size() * 100));
                            });
                        }

                        activity.runOnUiThread(() -> {
                            TipAlertDialog.getInstance(activity).hideTipLayout();
                            onCompleteListener.complete();
                        });

                    }).start();

                }

                @Override
                public void cancel() {

                }
            }).getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);

        } else {

            MdcDialog.showConfirmDialog(activity, "提示", "确定卸载共 " + appBaseInfos.size() + " 个程序嘛?", new MdcDialog.OnConfirmDialogButtonListener() {
                @Override
                public void confirm() {
                    onCompleteListener.start();
                    TipAlertDialog.getInstance(activity).showTipLayout("正在批量卸载...");

                    new Thread(() -> {
                        for (int i = 0; i < appBaseInfos.size(); i++) {
                            String pkgName = appBaseInfos.get(i).getPackageName();

                            switch (OtherUtils.getImplementWay(activity)) {
                                case 1:

                                    if (!AppUtils.isSystemApplication(activity, activity.getPackageName())) {
                                        AppUtils.uninstallApk(activity, pkgName);
                                    } else {
                                        ShellUtils.execCommand(" pm uninstall " + pkgName, false);
                                    }
                                    break;
                                case 2:
                                    ShellUtils.uninstallApk(pkgName);
                                    break;
                                case 3:
                                    ShizukuShell.getInstance().exec(new Shell.Command("pm uninstall ", pkgName));
                                    break;
                            }

                            final int ii = i;
                            activity.runOnUiThread(() -> {
                                TipAlertDialog.getInstance(activity).showTipLayout("正在卸载 " + appBaseInfos.get(ii).getName() + "\n总进度:" + (int) ((float) ii / appBaseInfos.size() * 100) + "%");

                                onCompleteListener.progress((int) ((float) ii / appBaseInfos.size() * 100));
                            });
                        }

                        activity.runOnUiThread(() -> {
                            TipAlertDialog.getInstance(activity).hideTipLayout();
                            onCompleteListener.complete();
                        });

                    }).start();

                }

                @Override
                public void cancel() {

                }
            }).getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
        }

    }

    /**
     * Maps the implement_way string to the route code used by the install and uninstall switches:
     * normal gives 1, root gives 2 and shizuku gives 3. A missing key counts as normal; any other
     * string gives 0, which those switches do not handle.
     */
    public static int getImplementWay(Context context) {
        SharedPreferences preferences = getSettingSharedPreferences(context);
        String way = preferences.getString("implement_way", "normal");
        switch (way) {
            case "normal":
                return 1;

            case "shizuku":
                return 3;

            case "root":
                return 2;
        }
        return 0;
    }

    /**
     * Maps sorting_way to a code: name gives 1, size gives 3 and api gives 4; time, a missing key
     * or any unknown string all give 2.
     */
    public static int getSortWay(Context context) {
        SharedPreferences preferences = getSettingSharedPreferences(context);
        String way = preferences.getString("sorting_way", "time");
        switch (way) {
            case "api":
                return 4;

            case "size":
                return 3;

            case "name":
                return 1;

            default:
                return 2;
        }
    }

    /**
     * Opens the file named after the package plus _preferences, the same name
     * PreferenceManager.getDefaultSharedPreferences uses.
     */
    public static SharedPreferences getSettingSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Reads extractDir through SharedPreferencesBasicUse rather than getSettingSharedPreferences,
     * with AppExtract under the public Downloads folder as the default, and passes the path to
     * FileUtils.getDir.
     */
    public static File getExportDirectory(Context context) {
        SharedPreferencesBasicUse.init(context);
        String defDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AppExtract").getAbsolutePath();
        String path = SharedPreferencesBasicUse.getString("extractDir", defDir);

        return FileUtils.getDir(new File(path));

    }

    /**
     * Places AppReceive beside the export folder rather than inside it. Example: the default
     * .../Download/AppExtract yields .../Download/AppReceive, and a custom /sdcard/Backup/Apps
     * yields /sdcard/Backup/AppReceive.
     */
    public static File getReceiveFileDirectory(Context context) {
        SharedPreferencesBasicUse.init(context);
        String defDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AppExtract").getAbsolutePath();
        String path = SharedPreferencesBasicUse.getString("extractDir", defDir);

        return FileUtils.getDir(new File(new File(path).getParentFile(), "AppReceive"));

    }

    /**
     * Uses the app's external cache directory, which the platform returns as null when shared
     * storage is unavailable.
     */
    public static File getTmpDirectory(Context context) {
        return FileUtils.getDir(context.getExternalCacheDir());
    }


}
