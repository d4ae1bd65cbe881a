/*
 * Hosts the settings screen. The activity places a preference fragment in its container, and the
 * fragment reacts to clicks on particular preference keys. Most values are stored through
 * SharedPreferencesBasicUse, which the activity initialises in onCreate; the fragment reads them
 * to build dialogs and writes them when the user confirms a choice. File deletion runs on a new
 * thread and reports back through a Handler, so result toasts appear on the main thread. The
 * export-directory summary is refreshed from OtherUtils whenever the choice may have changed.
 */
package com.belnevia.applicationmanager.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.dialog.MdcDialog;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.manager.CacheDataManager;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.dbutils.utils.AppUtils;
import com.belnevia.dbutils.utils.BelneviaUtils;
import com.belnevia.dbutils.utils.FileUtils;
import com.belnevia.dbutils.utils.SharedPreferencesBasicUse;
import com.belnevia.dbutils.utils.StringUtils;
import com.belnevia.uitools.base.BaseAppCompatActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.Arrays;

/**
 * Shows SettingsFragment inside R.id.settings and offers an up arrow that closes the screen.
 */
public class SettingsActivity extends BaseAppCompatActivity {

    /**
     * Set to this activity in onCreate and null before that.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // On recreation the fragment manager restores the earlier fragment itself, so adding one
        // only on first creation avoids stacking two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment transaction is committed asynchronously, so the init below runs before the
        // fragment's own callbacks read or write those preferences.
        context = this;
        //初始化sp功能
        SharedPreferencesBasicUse.init(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow arrives as android.R.id.home; finishing returns to the previous
        // screen, and other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Preference list inflated from R.xml.root_preferences; onPreferenceTreeClick routes clicks by
     * key.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * Taken from getContext() when the preferences are created, and reused by every later
         * dialog and toast.
         */
        private Context context;

        /**
         * Created with no Looper argument, so it posts to the thread that builds the fragment.
         * This lets the delete threads show their result toasts there.
         */
        Handler handler = new Handler();

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            context = getContext();

            // The summary shows the directory that OtherUtils resolves now, not the raw stored
            // string.
            Preference extractDir = getPreferenceManager().findPreference("extractDir");
            extractDir.setSummary(OtherUtils.getExportDirectory(context).getAbsolutePath());


        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            //特殊preference的故事发生地
            String key = preference.getKey();
            // Each handled key opens a dialog, link or action and then breaks out, so the base
            // class still sees the click; other keys do nothing here.
            switch (key) {
                case "extractDir":

                    // The two candidate export locations are a folder under the public Downloads
                    // directory and the app-specific external files folder, and both use the same
                    // subfolder name.
                    final String downloadFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AppExtract").getAbsolutePath();
                    final String privateFile = context.getExternalFilesDir("AppExtract").getAbsolutePath();

                    // A missing value counts as the Downloads choice. Item 0 is checked only when
                    // the stored path equals the Downloads path exactly, so any other string,
                    // including an outdated path, shows item 1 as checked.
                    String extractDir = SharedPreferencesBasicUse.getString("extractDir", downloadFile);

                    new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme)
                            .setTitle("提取到")
                            .setSingleChoiceItems(new String[]{"下载文件夹", "应用私有文件夹"}, downloadFile.equals(extractDir) ? 0 : 1, (dialog, which) -> {
                                // Picking an item saves it at once with no confirm step, refreshes
                                // the summary from OtherUtils and closes the dialog.
                                if (which == 0) {
                                    SharedPreferencesBasicUse.setString("extractDir", downloadFile);
                                } else {
                                    SharedPreferencesBasicUse.setString("extractDir", privateFile);
                                }
                                getPreferenceManager().findPreference("extractDir").setSummary(OtherUtils.getExportDirectory(context).getAbsolutePath());
                                dialog.dismiss();
                            })
                            .show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);


                    break;
                case "extractNamingRules":
                    // Opens an input dialog prefilled with the stored rule or the default pattern.
                    // When a check fails, confirm returns before dismiss, so the dialog stays open
                    // for another try.
                    MdcDialog.showInputDialog(context, "命名规则", SharedPreferencesBasicUse.getString("extractNamingRules", "&n_&vn_&vc"), "提取命名规则", new MdcDialog.OnInputDialogButtonListener() {
                        @Override
                        public void confirm(AlertDialog dialog, String input) {
                            // A rule must contain the "&n" token; for example "&vn_&vc" is
                            // rejected here and nothing is saved.
                            if (!input.contains("&n")) {
                                DBToast.showText(context, "至少包含一个\"&n\"函数", false);
                                return;
                            }
                            // Path separators, other reserved file-name characters, a space and a
                            // newline are refused, so "&n &vc" fails for its space.
                            String[] strings = {"/", "\\", "|", ">", "<", "?", "*", ":", " ", "\n"};
                            if (StringUtils.contains(input, strings)) {
                                // replaceAll swaps the raw newline in the printed list for a word,
                                // so the toast text stays on one line.
                                DBToast.showText(context, "不能包含特殊符号 " + Arrays.toString(strings).replaceAll("\n", "换行"), false);
                                return;
                            }
                            // Reached only when both checks pass; the rule is then saved, the
                            // dialog closed and success shown.
                            SharedPreferencesBasicUse.setString("extractNamingRules", input);
                            dialog.dismiss();
                            DBToast.showText(context, "修改完成!", true);
                        }

                        @Override
                        public void cancel() {

                        }
                    }).getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                    break;
                case "clearExtractFile":
                    // The size in the message is the external cache folder plus the export folder,
                    // measured when the dialog opens.
                    MdcDialog.showConfirmDialog(context, "提示", "是否删除所有提取的文件,删除后大约释放 " + FileUtils.formatFileSizeToString(FileUtils.getFileSize(context.getExternalCacheDir()) + FileUtils.getFileSize(OtherUtils.getExportDirectory(context))) + " 的容量", new MdcDialog.OnConfirmDialogButtonListener() {
                        @Override
                        public void confirm() {
                            // Deletion runs off the main thread and the handler brings the toast
                            // back. The success flag reflects only the deletion of the export
                            // folder, not the cache clearing.
                            new Thread(() -> {
                                CacheDataManager.clearAllCache(context);
                                boolean delete = FileUtils.delete(OtherUtils.getExportDirectory(context));
                                handler.post(() -> {
                                    DBToast.showMethodsFeedbackText(context, delete, "删除成功!", "删除失败!");
                                });

                            }).start();
                        }

                        @Override
                        public void cancel() {

                        }
                    }).getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                    break;
                case "clearReceiveFile":
                    // Same flow as the export cleanup, but it measures and deletes the folder of
                    // files received through transfer, together with the cache.
                    MdcDialog.showConfirmDialog(context, "提示", "是否删除所有互传接收的文件,删除后大约释放 " + FileUtils.formatFileSizeToString(FileUtils.getFileSize(context.getExternalCacheDir()) + FileUtils.getFileSize(OtherUtils.getReceiveFileDirectory(context))) + " 的容量", new MdcDialog.OnConfirmDialogButtonListener() {
                        @Override
                        public void confirm() {
                            new Thread(() -> {
                                CacheDataManager.clearAllCache(context);
                                boolean delete = FileUtils.delete(OtherUtils.getReceiveFileDirectory(context));
                                handler.post(() -> {
                                    DBToast.showMethodsFeedbackText(context, delete, "删除成功!", "删除失败!");
                                });

                            }).start();
                        }

                        @Override
                        public void cancel() {

                        }
                    }).getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                    break;
                case "uninstallProgram":
                    // Asks the system to remove this app itself, by its own package name.
                    AppUtils.uninstallApk(context, context.getPackageName());
                    break;
                case "openShizuku":

                    // If the manager package is installed it is opened, with a hint naming this
                    // package for the user to authorise. Otherwise the user is told to install it
                    // and a help page is opened.
                    if (AppUtils.isAppInstalled(context, "moe.shizuku.privileged.api")) {
                        AppUtils.openApp(context, "moe.shizuku.privileged.api");
                        DBToast.showYellowToast(context, "请授权本应用:应用程序管理(" + context.getPackageName() + ")");
                    } else {
                        DBToast.showYellowToast(context, "请先安装shizuku管理器");
                        BelneviaUtils.openLink(context, "https://blog.example/shizuku-help/");
                    }

                    break;
                case "sorting_way":
                    // The hint that a list refresh is needed appears only when
                    // BelneviaUtils.isFunctionFirstOpen returns true for this key.
                    if (BelneviaUtils.isFunctionFirstOpen(context, key)) {
                        DBToast.showText(context, "刷新应用列表生效!");
                    }
                    break;
                case "applicationSupport":
                    // Opens in the in-app browser activity, unlike the recommend entries, which go
                    // through openLink.
                    BelneviaUtils.openLinkWithBrowserActivity(context, "https://support.example/faqs-list");
                    break;
                case "recommend1":
                    BelneviaUtils.openLink(context, "https://store.example/apk/app.one");
                    break;
                case "recommend2":
                    BelneviaUtils.openLink(context, "https://store.example/apk/app.two");
                    break;
                case "applicationDetails":
                    BelneviaUtils.toMyAppInfo(context);
                    break;
                case "notificationBarSchedule": {
                    // The switch has already stored its toggled value when this runs, so true
                    // means it was just turned on.
                    boolean notificationBarSchedule = preference.getSharedPreferences().getBoolean("notificationBarSchedule", false);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationBarSchedule) {
                        // A test notification on the "extract_progress" channel confirms that
                        // progress notifications work.
                        Notification notification = new NotificationCompat.Builder(context, "extract_progress")
                                .setSmallIcon(R.drawable.ic_round_android_24)
                                .setContentTitle("测试通知")
                                .setContentText("进度通知已经成功开启!")
                                .build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL; //开启自动取消，默认不开启
                        // From Android 8.0 a notification appears only on a channel that exists,
                        // so the channel is created before notify. Creating it again with the same
                        // id keeps the existing channel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // 创建通知渠道
                            NotificationChannel channel = new NotificationChannel("extract_progress", "执行进度", NotificationManager.IMPORTANCE_HIGH);
                            notificationManager.createNotificationChannel(channel);
                        }
                        // Id 100 is shared with the cancel below, so turning the switch off
                        // removes this test notice.
                        notificationManager.notify(100, notification);
                    } else {
                        notificationManager.cancel(100);
                    }
                    break;
                }
            }


            // Every handled case breaks to here, so the base class still processes each click and
            // supplies the return value.
            return super.onPreferenceTreeClick(preference);
        }
    }
}
