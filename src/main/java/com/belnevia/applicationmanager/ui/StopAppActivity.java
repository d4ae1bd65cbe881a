/*
 * Force-stops the package in the intent's "packageName" extra by the mode that
 * OtherUtils.getImplementWay returns, then finishes without setting a layout. Mode 1 only toasts
 * that permissions are insufficient; mode 2 runs "am force-stop" through ShellUtils and mode 3
 * through ShizukuShell, each then toasting with the "name" extra; any other value stops nothing.
 */
package com.belnevia.applicationmanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnevia.applicationmanager.shizuku.Shell;
import com.belnevia.applicationmanager.shizuku.ShizukuShell;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.dbutils.utils.ShellUtils;

public class StopAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String packagename = intent.getStringExtra("packageName");
        String name = intent.getStringExtra("name");
        // The whole string must match, so a null or empty name, or one with spaces or shell
        // characters, ends the activity before any command is built from it.
        if (!isPackageName(packagename)) {
            finish();
            return;
        }
        switch (OtherUtils.getImplementWay(StopAppActivity.this)) {
            case 1:
                DBToast.showText(StopAppActivity.this, "权限不足,请到设置更改执行方式!", false);
                break;
            case 2:
                ShellUtils.execCommand("am force-stop " + packagename, true);
                DBToast.showPurpleToast(StopAppActivity.this, "已终止" + name + "!");
                break;
            case 3:
                ShizukuShell.getInstance().exec(new Shell.Command("am force-stop ", packagename));
                DBToast.showPurpleToast(StopAppActivity.this, "已终止" + name + "!");
                break;
        }
        finish();
    }

    private static boolean isPackageName(String packageName) {
        return packageName != null && packageName.matches("[A-Za-z0-9_.]+");
    }
}
