/*
 * Renames every entry in a chosen folder after the package it holds. Each new name comes from a
 * rule in which &msv, &tsv, &uid, &n, &vn, &vc and &pn are filled from the parsed package's SDK
 * levels, uid, label, version name, version code and package name. The button validates the folder
 * and saves the folder and rule. It then loops over the files, calling getFileNameRule for each
 * and appending one result line per file to the log view.
 */
package com.belnevia.applicationmanager.ui.smallprogram;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belnevia.applicationmanager.R;
import com.belnevia.dbutils.dialog.TipAlertDialog;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.dbutils.utils.SharedPreferencesBasicUse;
import com.belnevia.uitools.utils.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.Objects;

/**
 * 批量重命名apk文件
 */
public class BatchRenameActivity extends AppCompatActivity {
    private TextInputLayout mTil1;

    private Button mButton1;
    private TextView mTextview5;
    private TextInputLayout mTil2;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_rename);
        initViews();

        context = BatchRenameActivity.this;

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        TipAlertDialog.init(context);

        SharedPreferencesBasicUse.init(context);
        init();

        // Long press clears the log by replacing all appended results with the header text.
        mTextview5.setOnLongClickListener(view -> {
            mTextview5.setText("任务列表 --");


            return true;
        });
    }


    private void init() {
        //路径
        ViewUtils.setTextInputLayoutText(mTil1, SharedPreferencesBasicUse.getString("rename_dir", ""));
        // With the default rule, an archive labelled Foo with versionName 1.2 and versionCode 12
        // becomes Foo_1.2_12 plus its old extension.
        ViewUtils.setTextInputLayoutText(mTil2, SharedPreferencesBasicUse.getString("rename_rule", "&n_&vn_&vc"));

        mButton1.setOnClickListener(v -> {
            File file = new File(ViewUtils.getTextInputLayoutText(mTil1));
            if (!file.exists()) {
                DBToast.showYellowToast(context, "路径目标不存在!");
                return;
            }
            if (!file.isDirectory()) {
                DBToast.showYellowToast(context, "路径目标必须是文件夹!");
                return;
            }
            // list() gives null when the folder cannot be read.
            String[] names = file.list();
            if (names == null) {
                DBToast.showYellowToast(context, "文件夹无法读取!");
                return;
            }
            if (names.length <= 0) {
                DBToast.showYellowToast(context, "文件夹必须有文件!");
                return;
            }

            // Values are saved only after the folder checks pass, so a bad path is not remembered.
            SharedPreferencesBasicUse.setString("rename_dir", ViewUtils.getTextInputLayoutText(mTil1));
            SharedPreferencesBasicUse.setString("rename_rule", ViewUtils.getTextInputLayoutText(mTil2));


            File[] files = file.listFiles();
            for (File f : Objects.requireNonNull(files)) {
                String newName;
                try {
                    // Any exception, such as from a file that does not parse as a package, logs a
                    // line and leaves that file unrenamed.
                    newName = getFileNameRule(f);
                } catch (Exception exception) {
                    ViewUtils.textViewPrintln(mTextview5, f.getName() + " 文件异常,已跳过");
                    continue;
                }

                String fileName = f.getName();                  //需要重命名的名称
                // Everything from the last dot is kept, so "a.b.apk" keeps ".apk" after the new
                // name. A name without a dot gets no extension.
                String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));  //文件后缀


                // Another file that already has the new name is kept, and this one is not renamed.
                File target = new File(f.getParentFile(), newName + suffix);
                // When the target already exists under another name, renameTo is never called and
                // the file is reported as failed.
                boolean renamed = (target.getName().equals(fileName) || !target.exists()) && new File(f.getParentFile(), fileName).renameTo(target);

                // The log line uses the old name, since f still refers to the pre-rename path.
                ViewUtils.textViewPrintln(mTextview5, f.getName() + " 命名 " + (renamed ? "成功" : "失败"));
            }
        });
    }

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
        com.belnevia.applicationmanager.dialog.TipAlertDialog.destroyTipLayout();
    }


    /**
     * Must run before init, which reads these fields.
     */
    private void initViews() {
        mTil1 = findViewById(R.id.til1);
        mTil2 = findViewById(R.id.til2);
        mButton1 = findViewById(R.id.button1);
        mTextview5 = findViewById(R.id.textView5);
    }


    public String getFileNameRule(File apkFile) {
        // The rule is read from the field on each call, so the current text is what gets expanded.
        String s = ViewUtils.getTextInputLayoutText(mTil2);
        //获取apk信息
        PackageManager pm = getPackageManager();
        // For a file that cannot be parsed as a package this returns null, and reading
        // applicationInfo on the next line throws.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        //能获取一些基本信息
        ApplicationInfo appInfo = packageInfo.applicationInfo;

        // minSdkVersion exists on ApplicationInfo only from API 24, so below it any &msv in the
        // rule stays in the name as written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            s = s.replaceAll("&msv", "" + appInfo.minSdkVersion);
        }

        s = s.replaceAll("&tsv", "" + appInfo.targetSdkVersion);
        s = s.replaceAll("&uid", "" + appInfo.uid);
        // No other token contains &n, so this replacement cannot eat part of &vn or &pn; a label
        // that itself contains &vn, &vc or &pn is expanded again by the later steps.
        s = s.replace("&n", appInfo.loadLabel(pm).toString());
        // Values go in as plain text. A null versionName makes replace throw, and the caller
        // treats that file as skipped.
        s = s.replace("&vn", packageInfo.versionName);
        s = s.replaceAll("&vc", packageInfo.versionCode + "");
        s = s.replace("&pn", packageInfo.packageName);

        return s;
    }


}
