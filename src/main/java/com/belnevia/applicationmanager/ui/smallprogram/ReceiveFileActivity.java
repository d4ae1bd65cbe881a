/*
 * Lists installable package archives found under the receive directory, lets the user install one
 * by tapping it, and deletes archives whose package is already installed. onCreate requests
 * storage permission, sets up the list and calls queryFiles. queryFiles scans on a worker thread,
 * builds the adapter and delList, the paths of already-installed archives, then posts the adapter
 * and the count to the UI thread. Tapping a row hands that entry to OtherUtils.installApks. The
 * clean menu item deletes every path in delList and calls queryFiles again, so both the list and
 * delList are rebuilt.
 */
package com.belnevia.applicationmanager.ui.smallprogram;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.adapter.AppScanAdapter;
import com.belnevia.applicationmanager.bean.AppScanBaseInfo;
import com.belnevia.applicationmanager.dialog.MdcDialog;
import com.belnevia.applicationmanager.dialog.TipAlertDialog;
import com.belnevia.applicationmanager.impl.OnCompleteListener;
import com.belnevia.applicationmanager.sort.ComparatorByLastModified;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.dbutils.utils.AppUtils;
import com.belnevia.dbutils.utils.FileUtils;
import com.permissionx.guolindev.PermissionX;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import me.zhanghai.android.fastscroll.FastScrollerBuilder;

public class ReceiveFileActivity extends AppCompatActivity {

    private RecyclerView mRecyclerview;
    private AppScanAdapter appScanAdapter;
    private List<PackageInfo> packageInfo;
    /**
     * Entries shown in the list; replaced by a fresh list on every scan and handed to the adapter
     * built in that same scan.
     */
    private ArrayList<AppScanBaseInfo> appScanBaseInfo;
    Context context;
    /**
     * Absolute paths of listed archives whose package is already installed; rebuilt on every scan
     * and read by the clean menu action.
     */
    private ArrayList<String> delList;
    /**
     * Holds only the row tapped last, because installApks takes a list and uses its single-item
     * confirmation when the list has one entry.
     */
    private ArrayList<AppScanBaseInfo> appScanBaseInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_file);
        initViews();
        context = this;
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The request is asynchronous, so the scan below starts without waiting for the answer; a
        // denial shows a toast and finishes the activity from this callback.
        PermissionX.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request((allGranted, grantedList, deniedList) -> {

            if (!allGranted) {
                DBToast.showText(context, "无储存权限，不能扫描外部目录。", false);
                finish();
            }

        });

        // Initialised here, before queryFiles shows the scanning tip through getInstance;
        // onDestroy calls destroyTipLayout as the counterpart.
        TipAlertDialog.init(context);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        new FastScrollerBuilder(mRecyclerview).build();
        queryFiles();

    }

    private void queryFiles() {

        // The tip is shown on the calling thread before the worker starts, and it is hidden only
        // from the runOnUiThread block at the end of the scan.
        TipAlertDialog.getInstance(context).showTipLayout("正在扫描安装包...");
        new Thread(() -> {
            appScanBaseInfo = new ArrayList<>();
            delList = new ArrayList<>();
            List<File> installableFiles = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            // An empty suffix matches every name, since every string ends with "", so all files in
            // the tree are collected; files that are not parseable archives are dropped by the
            // null check below.
            ArrayList<File> files = scanFilesWithSuffix(OtherUtils.getReceiveFileDirectory(context), "");
            Collections.sort(files, new ComparatorByLastModified(false));//接收的仓库显示最新添加的
            for (File file : files) {
                String filePath = file.getAbsolutePath();
                // Flags 0 reads only the basic manifest data needed here: package name, version
                // and minSdkVersion.
                PackageInfo pi = pm.getPackageArchiveInfo(filePath, 0);
                if (pi == null) {
                    continue;
                }

                boolean isSdkSupported = true;
                // ApplicationInfo.minSdkVersion exists only from API 24, so older devices treat
                // every archive as supported. Example: an archive with minSdkVersion 26 on an API
                // 24 device is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//检测是否支持此安装包的SDK
                    if (Build.VERSION.SDK_INT >= pi.applicationInfo.minSdkVersion) {
                        isSdkSupported = true;
                    } else {
                        isSdkSupported = false;
                    }
                }

                if (isSdkSupported) {

                    installableFiles.add(new File(filePath));
                    // The first argument is blank for an installed package and a not-installed
                    // label otherwise; the version text is versionName followed by versionCode in
                    // parentheses, e.g. 1.2(12).
                    appScanBaseInfo.add(new AppScanBaseInfo(AppUtils.isInstalled(context, pi.packageName) ? "" : "未安装", filePath,
                            getApkIcon(context, filePath), new File(filePath).getName(),
                            pi.packageName, pi.versionName + "(" + pi.versionCode + ")"));

                    // Only archives that passed the SDK check and whose package is installed
                    // become candidates for the clean action.
                    if (AppUtils.isInstalled(context, pi.packageName)) {
                        delList.add(filePath);
                    }
                }


            }
            // The adapter is built on the worker thread but attached to the RecyclerView only
            // inside runOnUiThread below.
            appScanAdapter = new AppScanAdapter(appScanBaseInfo, context);
            appScanAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);
            appScanAdapter.setOnItemClickListener((adapter, view, position) -> {
                // Reads from the adapter's own data, so the position maps to the entry shown in
                // the tapped row.
                AppScanBaseInfo appScanBaseInfo = (AppScanBaseInfo) adapter.getData().get(position);
                appScanBaseInfos = new ArrayList<>();
                appScanBaseInfos.add(appScanBaseInfo);

                OtherUtils.installApks(ReceiveFileActivity.this, appScanBaseInfos, new OnCompleteListener() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void progress(int progress) {

                    }

                    @Override
                    public void complete() {

                    }
                });


            });




            runOnUiThread(() -> {

                mRecyclerview.setAdapter(appScanAdapter);
                TipAlertDialog.getInstance(context).hideTipLayout();
                // The count comes from the adapter data, so it includes only supported archives,
                // not every file scanned.
                setTitle("接收的软件包(" + appScanAdapter.getData().size() + ")");

            });

        }).start();
    }

    /**
     * Parses the archive with GET_ACTIVITIES. Pointing sourceDir and publicSourceDir at the
     * archive lets loadIcon read resources from the file rather than from an installed package.
     * Returns null when the archive cannot be parsed or icon loading runs out of memory.
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * Collects regular files whose names end with suffix from dir and, through scanDir, from all
     * of its subdirectories. A directory that cannot be listed yields an empty list instead of
     * failing.
     */
    public static ArrayList<File> scanFilesWithSuffix(File dir, String suffix) {
        ArrayList<File> fileList = new ArrayList<>();
        File[] files = dir.listFiles();// 该文件目录下文件全部放入数组
        if (files == null) {
            return fileList;
        }
        for (File file : files) {
            if (file.isFile()) {// 判断文件
                String fileName = file.getName();
                if (fileName.endsWith(suffix)) {// 判断文件名是否以suffix结尾
                    fileList.add(file);
                }
            } else if (file.isDirectory()) {// 如果是文件夹
                scanDir(file, fileList, suffix);
            }
        }
        return fileList;
    }

    /**
     * Recursive helper for scanFilesWithSuffix that appends into the shared fileList; unlike the
     * top level, any entry that is not a directory is tested against the suffix.
     */
    public static void scanDir(File fileDir, ArrayList<File> fileList, String suffix) {// 递归
        File[] files = fileDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDir(file, fileList, suffix);
            } else {
                String fileName = file.getName();
                if (fileName.endsWith(suffix)) {// 判断文件名是否以suffix结尾
                    fileList.add(file);
                }
            }
        }
    }


    private void initViews() {
        mRecyclerview = findViewById(R.id.recyclerView);
    }




    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.clean:

                // delList holds paths from the latest scan; when it is empty the action only
                // warns, and the menu event is still consumed.
                if (delList.size() <= 0) {
                    DBToast.showYellowToast(context, "没有需要清理的软件包!");
                    return true;
                }
                MdcDialog.showConfirmDialog(context, "提示", "是否要删除已经安装的 " + delList.size() + " 个软件包?", new MdcDialog.OnConfirmDialogButtonListener() {
                    @Override
                    public void confirm() {
                        // Deletion runs on the UI thread inside the dialog callback; afterwards
                        // queryFiles rescans, so the list and delList drop the removed files.
                        for (String path : delList) {

                            FileUtils.delete(path);
                        }

                        DBToast.showText(context, "删除完成!", true);
                        queryFiles();

                    }

                    @Override
                    public void cancel() {

                    }
                }).getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.receive_files, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TipAlertDialog.destroyTipLayout();
    }
}
