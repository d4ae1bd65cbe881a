/*
 * onCreate asks for storage permission and immediately starts queryFiles, which scans on a
 * background thread, builds a fresh AppScanAdapter with its tap and long-press listeners and swaps
 * it in on the UI thread. The adapter holds the selection state: its select flag and checked rows
 * decide whether a tap installs or toggles. The action mode opened by a long press carries the
 * batch menu, and closing it by any route clears select mode through onDestroyActionMode. A delete
 * runs queryFiles again, which replaces the adapter.
 */
package com.belnevia.applicationmanager.ui.smallprogram;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.adapter.AppScanAdapter;
import com.belnevia.applicationmanager.bean.AppScanBaseInfo;
import com.belnevia.applicationmanager.dialog.TipAlertDialog;
import com.belnevia.applicationmanager.impl.OnCompleteListener;
import com.belnevia.applicationmanager.sort.ComparatorByLastModified;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.dbutils.utils.AppUtils;
import com.belnevia.dbutils.utils.FileUtils;
import com.belnevia.uitools.base.BaseAppCompatActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.permissionx.guolindev.PermissionX;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import me.zhanghai.android.fastscroll.FastScrollerBuilder;

/**
 * Lists the packages found anywhere under external storage, newest first. A tap installs one; a
 * long press opens the select mode to install or delete several.
 */
public class ScanInstallationPackageActivity extends BaseAppCompatActivity {

    Context context;
    private RecyclerView mRecyclerview;
    private AppScanAdapter appScanAdapter;
    /**
     * Non-null only while the select mode is open; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    /**
     * The packages handed to the latest install or delete, replaced on each tap or batch action.
     */
    private ArrayList<AppScanBaseInfo> appScanBaseInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_file);
        context = this;
        mRecyclerview = findViewById(R.id.recyclerView);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // As in ReceiveFileActivity: the scan does not wait for the answer, and a denial closes.
        PermissionX.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request((allGranted, grantedList, deniedList) -> {
            if (!allGranted) {
                DBToast.showText(context, "无储存权限，不能扫描外部目录。", false);
                finish();
            }
        });

        TipAlertDialog.init(context);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        new FastScrollerBuilder(mRecyclerview).build();
        queryFiles();
    }

    /**
     * Rebuilds the list and its adapter from scratch, so a rescan drops any old selection.
     */
    private void queryFiles() {
        TipAlertDialog.getInstance(context).showTipLayout("正在扫描安装包...");
        new Thread(() -> {
            ArrayList<AppScanBaseInfo> appScanBaseInfo = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            // Walks external storage through ReceiveFileActivity's helper; this file walk plus
            // parsing each archive is the slow work the tip covers.
            ArrayList<File> files = ReceiveFileActivity.scanFilesWithSuffix(Environment.getExternalStorageDirectory(), ".apk");
            Collections.sort(files, new ComparatorByLastModified(false));//最新的在前
            for (File file : files) {
                String filePath = file.getAbsolutePath();
                // Flags 0 asks only for basic package data, and a file the parser rejects comes
                // back as null.
                PackageInfo pi = pm.getPackageArchiveInfo(filePath, 0);
                if (pi == null) {//不是有效的安装包
                    continue;
                }
                // minSdkVersion exists on ApplicationInfo only from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && pi.applicationInfo.minSdkVersion > Build.VERSION.SDK_INT) {
                    continue;
                }
                // An empty label marks an installed package and "未安装" one that is not; the version
                // text reads versionName(versionCode), for example 1.2(12).
                appScanBaseInfo.add(new AppScanBaseInfo(AppUtils.isInstalled(context, pi.packageName) ? "" : "未安装", filePath,
                        ReceiveFileActivity.getApkIcon(context, filePath), file.getName(),
                        pi.packageName, pi.versionName + "(" + pi.versionCode + ")"));
            }

            // A new adapter for each scan; the listeners close over scanAdapter rather than the
            // field, so they always act on the adapter they belong to.
            AppScanAdapter scanAdapter = new AppScanAdapter(appScanBaseInfo, context);
            scanAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);
            scanAdapter.setOnItemClickListener((adapter, view, position) -> {
                // In select mode a tap only toggles that row's checkbox and refreshes the count;
                // outside it, the tap installs that single package.
                if (scanAdapter.isSelect()) {//多选状态下切换勾选
                    CheckBox checkBox = (CheckBox) adapter.getViewByPosition(position, R.id.checkBox);
                    // getViewByPosition gives null for a row that is not laid out, and then the
                    // tap does nothing.
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                        scanAdapter.setCheckData(position, checkBox.isChecked());
                        actionMode.setTitle("已经选择" + scanAdapter.getCheckData().size() + "项");
                    }
                } else {
                    // A fresh one-element list, so a single install never carries an earlier
                    // batch.
                    appScanBaseInfos = new ArrayList<>();
                    appScanBaseInfos.add((AppScanBaseInfo) adapter.getData().get(position));
                    OtherUtils.installApks(ScanInstallationPackageActivity.this, appScanBaseInfos, installListener());
                }
            });
            scanAdapter.setOnItemLongClickListener((adapter, view, position) -> {
                if (!scanAdapter.isSelect()) {
                    if (actionMode == null) {
                        actionMode = startActionMode(actionCallback);
                    }
                    // Select mode and all checkboxes are switched on before the pressed row is
                    // checked, so the count in the title already includes it.
                    scanAdapter.setSelect(true);
                    scanAdapter.showAllCheckBox();
                    scanAdapter.setCheckView(position, true);
                    scanAdapter.setCheckData(position, true);
                    actionMode.setTitle("已经选择" + scanAdapter.getCheckData().size() + "项");
                }
                return true;
            });

            // The adapter and title are applied on the UI thread; appScanAdapter stays null until
            // the first scan finishes.
            runOnUiThread(() -> {
                appScanAdapter = scanAdapter;
                mRecyclerview.setAdapter(appScanAdapter);
                TipAlertDialog.getInstance(context).hideTipLayout();
                setTitle("扫描软件包(" + appScanAdapter.getData().size() + ")");
            });
        }).start();
    }

    private OnCompleteListener installListener() {
        return new OnCompleteListener() {
            @Override
            public void start() {
                // Starting an install closes the select mode, which resets the adapter through
                // onDestroyActionMode; after a single tap no mode is open and there is nothing to
                // close.
                if (actionMode != null) {
                    actionMode.finish();
                }
            }

            @Override
            public void progress(int progress) {

            }

            @Override
            public void complete() {

            }
        };
    }

    private final ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.scan_package_action, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            int id = menuItem.getItemId();
            if (id == R.id.cancelAll) {//全不选
                appScanAdapter.cancelSelectAllCheckBox();
            } else if (id == R.id.selectAll) {//全选
                appScanAdapter.selectAllCheckBox();
            } else if (id == R.id.inverseSelect) {//反选
                appScanAdapter.inverseSelectAllCheckBox();
            } else if (id == R.id.install || id == R.id.delete) {
                // Install and delete both need at least one checked row; with none the mode stays
                // open.
                if (appScanAdapter.getCheckDataSize() <= 0) {
                    DBToast.showYellowToast(context, "未选中任何列表项!");
                    return true;
                }
                appScanBaseInfos = appScanAdapter.getCheckAppInfos();
                if (id == R.id.install) {//批量安装
                    OtherUtils.installApks(ScanInstallationPackageActivity.this, appScanBaseInfos, installListener());
                } else {//批量删除
                    new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme).setTitle("提示").setMessage("确定删除共 " + appScanBaseInfos.size() + " 个软件包嘛? 总体积约为 " + FileUtils.formatFileSizeToString(appScanAdapter.getCheckAppSize())).setPositiveButton("确定", (dialog, which) -> {
                        // The mode is finished first so selection ends before the files go;
                        // queryFiles then rebuilds the list from disk, so deleted rows vanish.
                        mode.finish();
                        for (AppScanBaseInfo info : appScanBaseInfos) {
                            FileUtils.delete(info.getPath());
                        }
                        DBToast.showText(context, "删除完成!", true);
                        queryFiles();
                    }).setNeutralButton("取消", null).show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                }
                // Install and delete return here and skip the title update below, which only the
                // select-all, select-none and invert items reach.
                return true;
            }
            actionMode.setTitle("已经选择" + appScanAdapter.getCheckData().size() + "项");
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, leaving the adapter out of select mode with checkboxes
            // hidden and actionMode null, so the next long press opens a new mode.
            appScanAdapter.setSelect(false);
            actionMode = null;
            appScanAdapter.hideAllCheckBox();
        }
    };

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the tip layout that init set up in onCreate.
        TipAlertDialog.destroyTipLayout();
    }
}
