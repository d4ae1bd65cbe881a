/*
 * Lists installed packages that AppUtils.isFreeze reports in a four-column grid, and lets the user
 * enable one by tapping it or all of them from the menu. Loading runs on a worker thread that
 * rebuilds freezerInfos and a new FreezerAdapter. The UI thread then attaches the adapter, puts
 * the count in the title and hides the tip layout. Enabling uses the mode from
 * OtherUtils.getImplementWay: 1 calls PackageManager directly, 2 uses ShellUtils.enableApp, and 3
 * runs "pm enable" through ShizukuShell. Each enable path ends by calling queryFiles again.
 */
package com.belnevia.applicationmanager.ui.smallprogram;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.adapter.FreezerAdapter;
import com.belnevia.applicationmanager.bean.FreezerAppInfo;
import com.belnevia.applicationmanager.dialog.TipAlertDialog;
import com.belnevia.applicationmanager.shizuku.Shell;
import com.belnevia.applicationmanager.shizuku.ShizukuShell;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.dbutils.utils.AppUtils;
import com.belnevia.dbutils.utils.ShellUtils;
import com.belnevia.uitools.base.BaseAppCompatActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.zhanghai.android.appiconloader.AppIconLoader;

public class FreezerActivity extends BaseAppCompatActivity {

    Context context;
    /**
     * Replaced with a new list on each queryFiles pass; the item click indexes into it by adapter
     * position and enable-all iterates over it.
     */
    private ArrayList<FreezerAppInfo> freezerInfos;            //显示
    FreezerAdapter freezerAdapter;
    RecyclerView recyclerView;

    /**
     * Assigned in queryFiles, which onCreate calls, and used later by both enable paths in mode 1.
     */
    private PackageManager packageManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freezer);
        context = FreezerActivity.this;

        ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar).setDisplayHomeAsUpEnabled(true);

        TipAlertDialog.init(context);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(FreezerActivity.this, 4));

        //设置 SwipeRefreshLayout 的监听器
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pulling to refresh only stops the spinner; it does not reload the list.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // 刷新完成后调用 setRefreshing(false) 来停止刷新动画
            swipeRefreshLayout.setRefreshing(false);
        });
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.teal_700));

        queryFiles();


    }

    //查询已停用的应用
    private void queryFiles() {
        // Shown here and hidden only in the final runOnUiThread block of the worker thread.
        TipAlertDialog.getInstance(context).showTipLayout("正在检查停用应用");
        packageManager = getPackageManager();

        AppIconLoader loader = new AppIconLoader(130, true, context);
        // Package scanning, labels and icons load off the UI thread; views are touched only
        // through runOnUiThread.
        new Thread(() -> {
            freezerInfos = new ArrayList<>();

            //得到所有软件信息
            List<PackageInfo> packageInfo1 = AppUtils.getAllInstalledPackages(context);

            for (PackageInfo i : packageInfo1) {
                ApplicationInfo appInfo = i.applicationInfo;
                String name = packageManager.getApplicationLabel(appInfo).toString();

                //判断停用
                if (AppUtils.isFreeze(context, i.packageName)) {
                    // Only frozen packages enter the list, so apps that were enabled drop out on
                    // the next pass.
                    freezerInfos.add(new FreezerAppInfo(loader.loadIcon(appInfo), name, i.packageName));
                }

            }

            freezerAdapter = new FreezerAdapter(freezerInfos, context);
            freezerAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);
            freezerAdapter.setOnItemClickListener((adapter, view, position) -> {

                // Mode 1 changes other apps through this app's own PackageManager, so it is
                // refused unless this app is a system app.
                if (OtherUtils.getImplementWay(context) == 1 && !AppUtils.isSystemApplication(context, getPackageName())) {
                    DBToast.showText(context, "当前执行方式,不支持启用其他APP!", false);
                    return;
                }

                // The package name is read at click time and captured by the worker thread, so a
                // later reload of freezerInfos does not change which app is enabled.
                String name = freezerInfos.get(position).getPackageName();

                new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme)
                        .setTitle("提示")
                        .setMessage("是否启用 " + freezerInfos.get(position).getName() + " ?")
                        .setPositiveButton("启用", (di, w) -> {
                            new Thread(() -> {
                                // The mode is read again here; for a value other than 1, 2 or 3
                                // nothing is enabled, but the toast and reload still run.
                                if (OtherUtils.getImplementWay(context) == 1) {

                                    packageManager.setApplicationEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);

                                } else if (OtherUtils.getImplementWay(context) == 2) {
                                    ShellUtils.enableApp(name);
                                } else if (OtherUtils.getImplementWay(context) == 3) {
                                    ShizukuShell.getInstance().exec(new Shell.Command("pm enable ", name));
                                }

                                // Reloading rebuilds the list and adapter, so the enabled app
                                // leaves the grid and the title count updates.
                                runOnUiThread(() -> {
                                    DBToast.showText(context, "操作完成!", true);
                                    queryFiles();
                                });
                            }).start();
                        })
                        .setNeutralButton("取消", null)
                        .show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
            });

            runOnUiThread(() -> {
                recyclerView.setAdapter(freezerAdapter);
                // The title count is the number of frozen apps found in this pass.
                int size = freezerAdapter.getData().size();
                setTitle("冷藏室(" + size + ")");
                TipAlertDialog.getInstance(context).hideTipLayout();
            });
        }).start();


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.enableAll) {
            new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme)
                    .setTitle("提示")
                    .setMessage("是否启用全部APP?")
                    .setPositiveButton("全部启用", (di, w) -> {
                        // Same mode-1 guard as the item click, checked once before the loop.
                        if (OtherUtils.getImplementWay(context) == 1 && !AppUtils.isSystemApplication(context, getPackageName())) {
                            DBToast.showText(context, "当前执行方式,不支持启用其他APP!", false);
                        } else {
                            new Thread(() -> {
                                // Apps are enabled one at a time from the list of the last
                                // completed query, with the mode re-read for each app.
                                for (FreezerAppInfo f : freezerInfos) {
                                    if (OtherUtils.getImplementWay(context) == 1) {
                                        packageManager.setApplicationEnabledSetting(f.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                                    } else if (OtherUtils.getImplementWay(context) == 2) {
                                        ShellUtils.enableApp(f.getPackageName());
                                    } else if (OtherUtils.getImplementWay(context) == 3) {
                                        ShizukuShell.getInstance().exec(new Shell.Command("pm enable ", f.getPackageName()));
                                    }

                                }

                                runOnUiThread(() -> {
                                    DBToast.showText(context, "操作完成!", true);
                                    queryFiles();
                                });

                            }).start();


                        }
                    })
                    .setNeutralButton("取消", null)
                    .show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the tip layout set up by TipAlertDialog.init in onCreate.
        TipAlertDialog.destroyTipLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the enableAll item handled above.
        getMenuInflater().inflate(R.menu.freezer, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
