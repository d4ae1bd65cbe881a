/*
 * Shows installed apps in a list and runs single and batch actions on them: open, copy the package
 * file out, share, view details, uninstall, and enable or disable. refreshList loads packages on a
 * worker thread, keeps those whose label matches a search key, fills AppBaseInfo records, sorts
 * them by the saved sort way and installs a fresh AppAdapter on the UI thread. A tap opens a
 * per-app action dialog, while a long press starts a multi-select action mode whose callback runs
 * batch uninstall, extract and send over the checked records. Long work runs on plain threads that
 * post results back with runOnUiThread, and batch progress goes to one status-bar notification
 * built by initNotification. The appBaseInfos field holds the records for the current single or
 * batch operation, and uninstall and enable/disable reload the list when they finish.
 */
package com.belnevia.applicationmanager;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnevia.applicationmanager.adapter.AppAdapter;
import com.belnevia.applicationmanager.bean.AppBaseInfo;
import com.belnevia.applicationmanager.databinding.ActivityMainBinding;
import com.belnevia.applicationmanager.dialog.TipAlertDialog;
import com.belnevia.applicationmanager.impl.OnCompleteListener;
import com.belnevia.applicationmanager.shizuku.Shell;
import com.belnevia.applicationmanager.shizuku.ShizukuShell;
import com.belnevia.applicationmanager.sort.AppByLastUpdate;
import com.belnevia.applicationmanager.sort.AppByName;
import com.belnevia.applicationmanager.sort.AppBySize;
import com.belnevia.applicationmanager.sort.AppByTargetApi;
import com.belnevia.applicationmanager.ui.AppDetailsActivity;
import com.belnevia.applicationmanager.ui.SettingsActivity;
import com.belnevia.applicationmanager.ui.SmallProgramActivity;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.applicationmanager.utils.StringUtils;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.dbutils.utils.AppUtils;
import com.belnevia.dbutils.utils.FileUtils;
import com.belnevia.dbutils.utils.ShareUtils;
import com.belnevia.dbutils.utils.SharedPreferencesBasicUse;
import com.belnevia.dbutils.utils.SharedPreferencesUtils;
import com.belnevia.dbutils.utils.ShellUtils;
import com.belnevia.dbutils.utils.component.ActivityUtils;
import com.belnevia.uitools.base.BaseAppCompatActivity;
import com.belnevia.uitools.utils.ViewUtils;
import com.github.promeg.pinyinhelper.Pinyin;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.permissionx.guolindev.PermissionX;
import com.wyt.searchbox.SearchFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.zhanghai.android.appiconloader.AppIconLoader;
import me.zhanghai.android.fastscroll.FastScrollerBuilder;

/**
 * Main screen activity; its fields are shared by the loading thread, the item listeners and the
 * action-mode callback.
 */
public class MainActivity extends BaseAppCompatActivity {

    /**
     * Set to this activity in onCreate and used as the Context for dialogs, toasts and
     * preferences, including from worker threads.
     */
    Context context;
    ActivityMainBinding amb;//View绑定类
    /**
     * Replaced by a new adapter on every refreshList call, so listeners and the checked selection
     * do not survive a reload.
     */
    private AppAdapter appAdapter;
    /**
     * Non-null only while multi-select mode runs; onDestroyActionMode sets it back to null so the
     * next long press starts a new mode.
     */
    private ActionMode actionMode;
    /**
     * This and notification stay null unless initNotification ran, which onCreate does only when
     * "notificationBarSchedule" is on; the progress helpers check notification for null before
     * posting.
     */
    NotificationManager notificationManager;
    private NotificationCompat.Builder notification;
    /**
     * Records the current uninstall, extract or send works on: either a one-item list from the tap
     * dialog or the checked items captured when an action-mode item is clicked.
     */
    private ArrayList<AppBaseInfo> appBaseInfos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定View到当前活动
        amb = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(amb.getRoot());
        context = this;
        // Must run before refreshList and getFileNameRule, which reads the naming rule through
        // SharedPreferencesBasicUse.getString.
        SharedPreferencesBasicUse.init(this);//数据持久化初始化
        // A denied storage permission only shows a toast; the list still loads and extraction is
        // still attempted later.
        PermissionX.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request((allGranted, grantedList, deniedList) -> {
            if (!allGranted) {
                DBToast.showText(context, "无储存权限，不能提取到外部目录。", false);
            }
        });
        // Initialised before refreshList, because the loader thread and the item actions call
        // TipAlertDialog.getInstance to show and hide the loading tip.
        TipAlertDialog.init(context);//提示对话框初始化
        amb.recyclerView.setLayoutManager(new LinearLayoutManager(this));//设置RecyclerView布局
        amb.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));//添加RecyclerView的分割线
        new FastScrollerBuilder(amb.recyclerView).setPopupStyle(popupTextView -> {
            //使用自定义的样式构建滑动到近似位置后的标签
            popupTextView.setBackgroundColor(getResources().getColor(R.color.teal_700));
            popupTextView.setTextColor(Color.WHITE);//设置标签文字颜色
            popupTextView.setTextSize(18);//设置标签文字大小
            popupTextView.setPadding(30, 30, 300, 30);//设置标签的内边距
        }).build();//实例化

        // The first load passes the same empty key as pull-to-refresh; only the search fragment
        // passes a typed key.
        refreshList("");//加载应用列表
        amb.swipeRefreshLayout.setOnRefreshListener(() -> refreshList(""));
        amb.swipeRefreshLayout.setColorSchemeColors(getColor(R.color.teal_700));
        // The preference defaults to true, so the notification is set up unless the user turned it
        // off; turning it on later leaves notification null until this activity is created again.
        if (SharedPreferencesUtils.getDefaultSharedPreferences(MainActivity.this).getBoolean("notificationBarSchedule", true)) {
            initNotification();
        }
        // Created once here and shown from onOptionsItemSelected; a search reloads the list
        // filtered by the typed key.
        searchFragment = SearchFragment.newInstance();
        searchFragment.setOnSearchClickListener(key -> refreshList(key));
    }

    /**
     * Builds the progress notification that setProgress, setProgressComplete and
     * setProgressContent in actionCallback later update; it starts at 0 of a maximum of 100.
     */
    public void initNotification() {
        notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notification = new NotificationCompat.Builder(context, "extract_progress")

                .setSmallIcon(R.drawable.ic_round_android_24)
                .setContentTitle("操作进度")
                .setContentText("正在执行")
                .setProgress(100, 0, false);
        // From API 26 a notification can only be posted to an existing channel, so the channel is
        // created with the same "extract_progress" id the builder uses.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("extract_progress", "执行进度", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Reloads the records whose label contains key, ignoring case, and builds a new adapter with
     * its click and long-click listeners. All loading runs on a new thread, so the call returns at
     * once and UI changes arrive later through runOnUiThread.
     */
    public void refreshList(String key) {
        // Stops the pull-to-refresh spinner straight away; the tip dialog shown by the loader
        // thread reports the loading instead.
        amb.swipeRefreshLayout.setRefreshing(false);
        boolean revealAllApplication = SharedPreferencesUtils.getDefaultSharedPreferences(MainActivity.this).getBoolean("revealAllApplication", false);
        int loadWay;
        // loadWay 1 loads only user apps (the default). loadWay 0 loads every installed package
        // when "revealAllApplication" is on.
        if (!revealAllApplication) {
            loadWay = 1;
        } else {
            loadWay = 0;
        }
        new Thread(() -> {
            // Each load fills its own lists, so loads that overlap do not add to each other's.
            List<PackageInfo> packageInfos = null;
            // Both values loadWay can take are handled, so packageInfos is assigned before the
            // loop reads it.
            switch (loadWay) {
                case 0://全部应用
                    runOnUiThread(() -> TipAlertDialog.getInstance(MainActivity.this).showTipLayout("正在加载全部应用"));
                    packageInfos = AppUtils.getAllInstalledPackages(context);
                    break;
                case 1://用户应用
                    runOnUiThread(() -> TipAlertDialog.getInstance(MainActivity.this).showTipLayout("正在加载用户应用列表"));
                    packageInfos = AppUtils.getUserInstalledPackages(context);
                    break;
            }
            //遍历应用，给每个应用赋值
            ArrayList<AppBaseInfo> appBaseInfo = new ArrayList<>();
            // One icon loader, with size 130, is shared by every package in this load.
            AppIconLoader appIconLoader = new AppIconLoader(130, true, context);

            PackageManager pm = getPackageManager();

            for (PackageInfo i : packageInfos) {
                ApplicationInfo info = i.applicationInfo;
                String name = pm.getApplicationLabel(info).toString();
                // Only the visible label is matched against the key; the package name is not
                // searched.
                if (StringUtils.containsIgnoreCase(name, key)) {
                    AppBaseInfo appBaseInfo1 = new AppBaseInfo();
                    appBaseInfo1.setName(name);
                    appBaseInfo1.setPackageName(i.packageName);
                    appBaseInfo1.setVersion(i.versionName);
                    appBaseInfo1.setVersionCode(i.versionCode + "");
                    appBaseInfo1.setPath(i.applicationInfo.publicSourceDir);
                    // Only the field the chosen sort needs is filled: sort way 2 reads
                    // lastUpdateTime and sort way 4 reads targetSdkVersion, so under other sort
                    // ways those fields keep their defaults.
                    switch (OtherUtils.getSortWay(context)) {
                        case 2:
                            appBaseInfo1.setLastUpdate(i.lastUpdateTime);
                            break;
                        case 4:
                            appBaseInfo1.setTargetApi(i.applicationInfo.targetSdkVersion);
                            break;
                    }
                    // The size is the length of the base package file only, read from disk for
                    // every matching app.
                    appBaseInfo1.setSize(new File(i.applicationInfo.publicSourceDir).length());
                    // The first character of the label, converted with Pinyin and upper-cased, is
                    // stored as the record's nameSort value.
                    appBaseInfo1.setNameSort(Pinyin.toPinyin(name.charAt(0)).toUpperCase());
                    if (AppUtils.isFreeze(context, i.packageName)) {
                        appBaseInfo1.setFreeze(true);
                    }
                    // If the icon loader throws, the icon falls back to the PackageManager
                    // drawable converted to a bitmap.
                    try {
                        appBaseInfo1.setIcon(appIconLoader.loadIcon(i.applicationInfo));
                    } catch (Exception e) {
                        appBaseInfo1.setIcon(ViewUtils.drawableToBitmap(pm.getApplicationIcon(info)));
                    }
                    appBaseInfo.add(appBaseInfo1);
                }
            }
            //添加完毕,对列表进行排序
            switch (OtherUtils.getSortWay(context)) {
                case 1:
                    Collections.sort(appBaseInfo, new AppByName(true));//根据应用名称排序
                    break;
                case 2:
                    Collections.sort(appBaseInfo, new AppByLastUpdate(false));//根据应用最后更改时间
                    break;
                case 3:
                    Collections.sort(appBaseInfo, new AppBySize(false));//根据应用大小排序
                    break;
                case 4:
                    Collections.sort(appBaseInfo, new AppByTargetApi(false));//根据应用目标API排序
                    break;
            }
            // Built on the worker thread and handed to the RecyclerView only in the runOnUiThread
            // block below.
            appAdapter = new AppAdapter(appBaseInfo);
            appAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);//设置列表的入场动画
            appAdapter.setOnItemClickListener((adapter, view, position) -> {//点击项事件
                // In select mode a tap flips the row's checkbox and its checked state; when
                // getViewByPosition returns null, nothing is changed.
                if (appAdapter.isSelect()) {//已经在多选状态
                    CheckBox viewByPosition = (CheckBox) adapter.getViewByPosition(position, R.id.checkBox);
                    if (viewByPosition != null) {
                        if (!viewByPosition.isChecked()) {
                            viewByPosition.setChecked(true);
                            appAdapter.setCheckData(position, true);
                        } else {
                            viewByPosition.setChecked(false);
                            appAdapter.setCheckData(position, false);
                        }
                        // actionMode is started by the long-press listener before select mode
                        // turns on, so it is set while isSelect is true.
                        actionMode.setTitle("已经选择" + appAdapter.getCheckData().size() + "项");
                    }
                } else {
                    AppBaseInfo this_data = (AppBaseInfo) adapter.getData().get(position);
                    // The target file is fixed before the dialog opens, so extract and share both
                    // write to the export directory under getFileNameRule plus ".apk".
                    File output = new File(OtherUtils.getExportDirectory(context), getFileNameRule(this_data) + ".apk");

                    String[] items = {"打开", "提取", "发送", "详情", "卸载"};
                    // The tapped index picks the switch case, so the sixth entry is case 5; it is
                    // only offered when this app is a system app or the implement way is not 1.
                    if (AppUtils.isSystemApplication(context, getPackageName()) || OtherUtils.getImplementWay(context) != 1) {//本应用为系统应用或使用其他实现方式时,可启用/停用
                        items = new String[]{"打开", "提取", "发送", "详情", "卸载", (this_data.isFreeze() ? "启用" : "停用")};
                    }
                    new MaterialAlertDialogBuilder(this, R.style.DBTheme_Dialog_RoundTheme).setItems(items, (dialog, which) -> {
                        switch (which) {
                            case 0://打开
                                try {
                                    AppUtils.openApp(context, this_data.getPackageName());
                                } catch (Exception e) {
                                    DBToast.showText(context, "打开失败!", false);
                                }
                                break;
                            case 1:
                                TipAlertDialog.getInstance(context).showTipLayout("正在提取软件包..");
                                new Thread(() -> {
                                    boolean isCopy = true;
                                    // With "skipAlreadyExist" on (the default) and the file
                                    // already there, no copy happens and isCopy stays true, so the
                                    // existing file is reported as a success.
                                    if (!(SharedPreferencesUtils.getDefaultSharedPreferences(context).getBoolean("skipAlreadyExist", true) && output.exists())) {
                                        isCopy = FileUtils.copyFile(new File(this_data.getPath()), output, true);
                                    }
                                    // The lambda below cannot capture isCopy because it is
                                    // reassigned, so its value is copied into an effectively final
                                    // local.
                                    boolean finalIsCopy = isCopy;
                                    runOnUiThread(() -> {
                                        DBToast.showMethodsFeedbackText(context, finalIsCopy, this_data.getName() + " 提取成功!", this_data.getName() + " 提取失败!");
                                        TipAlertDialog.getInstance(context).hideTipLayout();
                                    });
                                }).start();
                                break;
                            case 2://share
                                TipAlertDialog.getInstance(context).showTipLayout("正在提取软件包..");
                                new Thread(() -> {
                                    boolean isCopy = true;
                                    if (!(SharedPreferencesUtils.getDefaultSharedPreferences(context).getBoolean("skipAlreadyExist", true) && output.exists())) {
                                        isCopy = FileUtils.copyFile(new File(this_data.getPath()), output, true);
                                    }
                                    if (isCopy) {
                                        // The share starts from the worker thread, and only when
                                        // the copy succeeded or was skipped.
                                        ShareUtils.shareFile(context, output, "*/*");
                                    }
                                    runOnUiThread(() -> TipAlertDialog.getInstance(context).hideTipLayout());
                                }).start();
                                break;
                            case 3:
                                Intent intent = new Intent(this, AppDetailsActivity.class);
                                intent.putExtra("packageName", this_data.getPackageName());
                                startActivity(intent);
                                break;
                            case 4://卸载
                                // Overwrites the shared field with a one-item list, the form
                                // OtherUtils.uninstallApks takes.
                                appBaseInfos = new ArrayList<>();
                                appBaseInfos.add(this_data);
                                // A system app needs confirmation before uninstalling, a user app
                                // goes to uninstallApks directly; both reload the list in
                                // complete().
                                if (AppUtils.isSystemApplication(context, this_data.getPackageName())) {
                                    new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme).setTitle("警告").setMessage("系统软件卸载后可能导致系统崩溃,确定卸载吗?").setPositiveButton("确定", (dialog1, which1) -> {
                                        OtherUtils.uninstallApks(MainActivity.this, appBaseInfos, new OnCompleteListener() {
                                            @Override
                                            public void start() {

                                            }

                                            @Override
                                            public void complete() {
                                                refreshList("");
                                            }

                                            @Override
                                            public void progress(int progress) {

                                            }
                                        });
                                    }).setNeutralButton("取消", null).show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                                } else {
                                    OtherUtils.uninstallApks(MainActivity.this, appBaseInfos, new OnCompleteListener() {
                                        @Override
                                        public void start() {

                                        }

                                        @Override
                                        public void complete() {
                                            refreshList("");
                                        }

                                        @Override
                                        public void progress(int progress) {

                                        }
                                    });
                                }
                                break;
                            case 5:
                                if (this_data.isFreeze()) {//启用
                                    new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme).setTitle("提示").setMessage("是否启用 " + this_data.getName() + " ?").setPositiveButton("启用", (dialog1, which1) -> {
                                        new Thread(() -> {
                                            // Implement way 1 calls PackageManager directly, 2
                                            // uses ShellUtils and 3 runs "pm enable" through
                                            // Shizuku; with any other value nothing is changed,
                                            // yet the toast and reload still run.
                                            if (OtherUtils.getImplementWay(context) == 1) {
                                                pm.setApplicationEnabledSetting(this_data.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                                            } else if (OtherUtils.getImplementWay(context) == 2) {
                                                ShellUtils.enableApp(this_data.getPackageName());
                                            } else if (OtherUtils.getImplementWay(context) == 3) {
                                                ShizukuShell.getInstance().exec(new Shell.Command("pm enable ", this_data.getPackageName()));
                                            }
                                            runOnUiThread(() -> {
                                                DBToast.showText(context, "操作完成!", true);
                                                refreshList("");
                                            });
                                        }).start();
                                    }).setNeutralButton("取消", null).show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                                } else {//禁用
                                    new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme).setTitle("提示").setMessage("是否停用 " + this_data.getName() + " ?").setPositiveButton("停用", (dialog1, which1) -> {
                                        new Thread(() -> {
                                            // Mirrors the enable branch, with
                                            // ShellUtils.disableApp for way 2 and "pm
                                            // disable-user" through Shizuku for way 3.
                                            if (OtherUtils.getImplementWay(context) == 1) {
                                                pm.setApplicationEnabledSetting(this_data.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                                            } else if (OtherUtils.getImplementWay(context) == 2) {
                                                ShellUtils.disableApp(this_data.getPackageName());
                                            } else if (OtherUtils.getImplementWay(context) == 3) {
                                                ShizukuShell.getInstance().exec(new Shell.Command("pm disable-user ", this_data.getPackageName()));
                                            }
                                            runOnUiThread(() -> {
                                                DBToast.showText(context, "操作完成!", true);
                                                refreshList("");
                                            });
                                        }).start();
                                    }).setNeutralButton("取消", null).show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                                }
                                break;
                        }
                    }).show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                }
            });
            // The adapter is attached on the UI thread, then the tip is hidden and the title shows
            // the record count, e.g. 42 matches give "应用程序管理(42)".
            runOnUiThread(() -> {
                amb.recyclerView.setAdapter(appAdapter);
                TipAlertDialog.getInstance(context).hideTipLayout();
                setTitle("应用程序管理(" + appAdapter.getData().size() + ")");
            });
            // Set on the same adapter object, so it is in place by the time the user can
            // long-press a row. It starts the action mode if none runs, turns on select mode,
            // shows every checkbox and checks the pressed row.
            appAdapter.setOnItemLongClickListener((adapter, view, position) -> {//长按项事件
                if (!appAdapter.isSelect()) {//不在多选模式状态
                    if (actionMode == null) {
                        actionMode = startActionMode(actionCallback);
                    }
                    appAdapter.setSelect(true);
                    appAdapter.showAllCheckBox();
                    appAdapter.setCheckView(position, true);
                    appAdapter.setCheckData(position, true);
                    actionMode.setTitle("已经选择" + appAdapter.getCheckData().size() + "项");
                }
                // Returning true consumes the long press either way, so the click listener does
                // not also fire.
                return true;
            });
        }).start();
    }

    /**
     * Turns the saved naming rule into a file name without extension: &msv becomes min SDK, &tsv
     * target SDK, &uid the user id, &n the label, &vn the version name, &vc the version code and
     * &pn the package name. With the default rule "&n_&vn_&vc", label "Notes", version "1.2" and
     * code "12", the result is "Notes_1.2_12".
     */
    public String getFileNameRule(AppBaseInfo info) {
        String rule = SharedPreferencesBasicUse.getString("extractNamingRules", "&n_&vn_&vc");
        try {
           // The SDK and uid tokens need a fresh PackageManager lookup; if the package is no
           // longer installed, NameNotFoundException is caught and those tokens stay as literal
           // text while the others are still replaced.
           ApplicationInfo info1 = getPackageManager().getPackageInfo(info.getPackageName(), 0).applicationInfo;
            // ApplicationInfo.minSdkVersion only exists from API 24, so on older versions "&msv"
            // stays unchanged in the name.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                rule = rule.replaceAll("&msv", info1.minSdkVersion + "");
            }
            // replaceAll takes a regex, but these tokens and their digit-only replacements contain
            // no special characters, so it acts like a plain replace.
            rule = rule.replaceAll("&tsv", info1.targetSdkVersion + "");
            rule = rule.replaceAll("&uid", info1.uid + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The values are put in as plain text, and a missing version name as "null". "&n" cannot
        // match inside "&vn" or "&pn", because each of those has another letter after the ampersand.
        rule = rule.replace("&n", info.getName());
        rule = rule.replace("&vn", String.valueOf(info.getVersion()));
        rule = rule.replace("&vc", info.getVersionCode());
        rule = rule.replace("&pn", info.getPackageName());

        return rule;
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A second back press within 2000 ms finishes the activity. Example: hint at
                    // 10000, a press at 11500 gives 1500, not over 2000, so the activity finishes;
                    // a press at 12500 gives 2500, so the hint shows again and exitTime becomes
                    // 12500.
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        DBToast.showYellowToast(getApplicationContext(), "再按一次退出程序!");
                        exitTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                    // Only the down event of back is consumed here; its up event and every other
                    // key go to the superclass.
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Runs multi-select mode started by a long press: builds the batch menu, runs the batch
     * actions on the checked records and restores normal mode on exit. It also holds the
     * notification helpers those actions report progress through.
     */
    private final ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            getMenuInflater().inflate(R.menu.action_main, menu);//加载actionBar的menu
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            actionMode.setTitle("多选模式");
            // Pull-to-refresh is turned off during selection, because a refresh would replace the
            // adapter that holds the checked items.
            amb.swipeRefreshLayout.setEnabled(false);
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {//item被点击
            // Read before the switch for every item, so the batch branches work on the selection
            // as it stood at the click, even after actionMode.finish() clears the adapter.
            appBaseInfos = appAdapter.getCheckAppInfos();
            switch (menuItem.getItemId()) {//根据ID判断按下的是哪一个item
                case R.id.cancelAll://全不选
                    appAdapter.cancelSelectAllCheckBox();
                    MainActivity.this.actionMode.setTitle("已经选择" + appAdapter.getCheckData().size() + "项");
                    break;
                case R.id.selectAll://全选
                    appAdapter.selectAllCheckBox();
                    MainActivity.this.actionMode.setTitle("已经选择" + appAdapter.getCheckData().size() + "项");
                    break;
                case R.id.inverseSelect://反选
                    appAdapter.inverseSelectAllCheckBox();
                    MainActivity.this.actionMode.setTitle("已经选择" + appAdapter.getCheckData().size() + "项");
                    break;
                case R.id.delete://批量卸载
                    // With nothing checked, a hint shows and the mode stays open; the same guard
                    // precedes extract and send.
                    if (appAdapter.getCheckDataSize() <= 0) {
                        DBToast.showYellowToast(context, "未选中任何列表项!");
                        return true;
                    }
                    OtherUtils.uninstallApks(MainActivity.this, appBaseInfos, new OnCompleteListener() {
                        @Override
                        public void start() {
                            // finish() runs onDestroyActionMode, which leaves select mode before
                            // the uninstall proceeds.
                            MainActivity.this.actionMode.finish();
                            setProgress(0);
                            setProgressContent("正在批量卸载...");
                        }

                        @Override
                        public void complete() {
                            setProgressComplete("全部卸载完成!");
                            refreshList("");
                        }

                        @Override
                        public void progress(int progress) {
                            setProgress(progress);
                        }
                    });
                    break;
                case R.id.extract://提取
                    if (appAdapter.getCheckDataSize() <= 0) {
                        DBToast.showYellowToast(context, "未选中任何列表项!");
                        return true;
                    }
                    // The confirmation shows the count and the total size from getCheckAppSize
                    // before anything is copied.
                    new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme).setTitle("提示").setMessage("确定提取共 " + appAdapter.getCheckDataSize() + " 个程序嘛? 总体积约为 " + FileUtils.formatFileSizeToString(appAdapter.getCheckAppSize())).setPositiveButton("确定", (dialog, which) -> {
                        MainActivity.this.actionMode.finish();
                        TipAlertDialog.getInstance(context).showTipLayout("正在提取软件包");
                        setProgress(0);
                        new Thread(() -> {
                            // appBaseInfos was captured when the menu item was clicked, so
                            // clearing the selection with actionMode.finish() does not empty this
                            // list.
                            for (int pos = 0; pos < appBaseInfos.size(); pos++) {
                                AppBaseInfo i = appBaseInfos.get(pos);
                                File f1 = new File(i.getPath());
                                boolean isCopy = true;
                                File f2 = new File(OtherUtils.getExportDirectory(context), getFileNameRule(i) + ".apk");
                                // Progress is the share already done, taken before copying the
                                // current item: with 3 items it reports 0, 33 and 66, and the
                                // finished state comes from setProgressComplete after the loop.
                                int progress = (int) ((float) pos / appBaseInfos.size() * 100);
                                runOnUiThread(() -> {
                                    TipAlertDialog.getInstance(context).showTipLayout("正在提取 " + i.getName() + "(" + FileUtils.getFileSizeToString(f1) + ")\n总进度:" + progress + "%");
                                    setProgress(progress);
                                });
                                // The same skip rule as a single extract: an existing file is left
                                // in place and counted as copied.
                                if (!(SharedPreferencesUtils.getDefaultSharedPreferences(context).getBoolean("skipAlreadyExist", true) && f2.exists())) {
                                    isCopy = FileUtils.copyFile(f1, f2, true);
                                }
                                if (!isCopy) {
                                    runOnUiThread(() -> DBToast.showText(context, i.getName() + " 提取失败!", false));
                                }
                            }
                            runOnUiThread(() -> {
                                DBToast.showText(context, "批量提取完毕!", true);
                                TipAlertDialog.getInstance(context).hideTipLayout();
                                setProgressComplete("批量提取完毕!");
                            });
                        }).start();
                    }).setNeutralButton("取消", null).show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                    break;
                case R.id.send://发送
                    if (appAdapter.getCheckDataSize() <= 0) {
                        DBToast.showYellowToast(context, "未选中任何列表项!");
                        return true;
                    }
                    new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme).setTitle("提示").setMessage("确定发送共 " + appAdapter.getCheckDataSize() + " 个程序嘛? 总体积约为 " + FileUtils.formatFileSizeToString(appAdapter.getCheckAppSize())).setPositiveButton("确定", (dialog, which) -> {
                        MainActivity.this.actionMode.finish();
                        TipAlertDialog.getInstance(context).showTipLayout("正在提取软件包");
                        // Collects only files that exist after the copy step, including ones
                        // skipped because they were already there; failed copies are left out of
                        // the share.
                        ArrayList<File> output = new ArrayList<>();
                        setProgress(0);
                        setProgressContent("正在提取软件包...");
                        new Thread(() -> {
                            for (int pos = 0; pos < appBaseInfos.size(); pos++) {
                                AppBaseInfo i = appBaseInfos.get(pos);
                                File f1 = new File(i.getPath());
                                boolean isCopy = true;
                                File f2 = new File(OtherUtils.getExportDirectory(context), getFileNameRule(i) + ".apk");
                                int progress = (int) ((float) pos / appBaseInfos.size() * 100);
                                runOnUiThread(() -> {
                                    TipAlertDialog.getInstance(context).showTipLayout("正在提取 " + i.getName() + "(" + FileUtils.getFileSizeToString(f1) + ")\n总进度:" + progress + "%");
                                    setProgress(progress);
                                });
                                if (!(SharedPreferencesUtils.getDefaultSharedPreferences(context).getBoolean("skipAlreadyExist", true) && f2.exists())) {
                                    isCopy = FileUtils.copyFile(f1, f2, true);
                                }
                                if (!isCopy) {
                                    runOnUiThread(() -> DBToast.showText(context, i.getName() + " 提取失败!", false));
                                } else {
                                    output.add(f2);
                                }
                            }
                            // Shares whatever the list holds once the loop ends, called from the
                            // worker thread.
                            ShareUtils.shareMultipleFile(context, "*/*", output);
                            runOnUiThread(() -> {
                                DBToast.showText(context, "批量提取完毕,并调用分享!", true);
                                TipAlertDialog.getInstance(context).hideTipLayout();
                                setProgressComplete("批量提取完毕,并调用分享!");
                            });
                        }).start();
                    }).setNeutralButton("取消", null).show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {//ActionBar销毁
            // Clears select mode and the actionMode field so a later long press can start a fresh
            // mode, then hides the checkboxes and re-enables pull-to-refresh.
            appAdapter.setSelect(false);
            MainActivity.this.actionMode = null;
            appAdapter.hideAllCheckBox();
            amb.swipeRefreshLayout.setEnabled(true);
        }

        // All three helpers post under notification id 100, so each update replaces the same
        // notification; they do nothing when the preference is off or initNotification never ran.
        public void setProgress(int p) {
            if (SharedPreferencesUtils.getDefaultSharedPreferences(context).getBoolean("notificationBarSchedule", true)) {
                if (notification != null) {
                    notification.setContentText(p + "%").setProgress(100, p, false);
                    notificationManager.notify(100, notification.build());
                }
            }
        }

        public void setProgressComplete(String c) {
            if (SharedPreferencesUtils.getDefaultSharedPreferences(context).getBoolean("notificationBarSchedule", true)) {
                if (notification != null) {
                    notification.setContentText(c).setProgress(0, 0, false);//移除进度条
                    notificationManager.notify(100, notification.build());
                }
            }
        }

        public void setProgressContent(String c) {
            if (SharedPreferencesUtils.getDefaultSharedPreferences(context).getBoolean("notificationBarSchedule", true)) {
                if (notification != null) {
                    notification.setContentText(c);
                    notificationManager.notify(100, notification.build());
                }
            }
        }
    };

    private SearchFragment searchFragment;

    /**
     * The search item shows the fragment created in onCreate, settings and widgets open their
     * activities, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            searchFragment.show(getSupportFragmentManager(), "SearchFragment");
            return true;
        } else if (id == R.id.setting) {
            ActivityUtils.startActivity(MainActivity.this, SettingsActivity.class);
            return true;
        } else if (id == R.id.widgets) {
            ActivityUtils.startActivity(MainActivity.this, SmallProgramActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns the "AppManager" folder under the public Downloads directory through
     * FileUtils.getDir; the item actions here take their directory from
     * OtherUtils.getExportDirectory(context) instead.
     */
    public static File getExportDirectory() {
        return FileUtils.getDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AppManager"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with TipAlertDialog.init in onCreate, tearing down the tip layout along with the
        // activity.
        TipAlertDialog.destroyTipLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
