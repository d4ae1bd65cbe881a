/*
 * Runs one shell command passed in the "shell" extra and shows the outcome, using
 * OtherUtils.getImplementWay to choose how the command runs. Way 1 means it cannot run, so the
 * activity shows a toast and finishes. Way 2 runs it through ShellUtils.execCommand, and way 3
 * runs it through the ShizukuShell singleton. In both of these cases a dialog shows success or
 * failure with the matching output, and dismissing the dialog finishes the activity.
 */
package com.belnevia.applicationmanager.ui;

import android.app.Activity;
import android.os.Bundle;

import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.shizuku.Shell;
import com.belnevia.applicationmanager.shizuku.ShizukuShell;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.dbutils.utils.ShellUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ExecShellActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the launching intent lacks the extra; it is passed on unchanged.
        String shell = getIntent().getStringExtra("shell");
        // Any value other than 1, 2 or 3 runs nothing and leaves the activity open with no dialog.
        switch (OtherUtils.getImplementWay(this)) {
            case 1:
                DBToast.showText(this, "权限不足,请到设置更改执行方式!", false);
                finish();
                break;
            case 2: {
                // Runs on the main thread before the dialog appears, with execCommand's second
                // argument set to true.
                ShellUtils.CommandResult result = ShellUtils.execCommand(shell, true);
                // Successful runs show successMsg and failures show errorMsg; the dismiss listener
                // finishes the activity however the dialog closes.
                new MaterialAlertDialogBuilder(this)
                        .setTitle(result.isSuccessful() ? "执行成功" : "执行失败")
                        .setMessage(result.isSuccessful() ? result.successMsg : result.errorMsg)
                        .setOnDismissListener(dialog -> finish())
                        .setPositiveButton("确定", null)
                        .show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                break;
            }
            case 3: {
                // Wraps the text in a Shell.Command, and the dialog then shows out or err
                // depending on the result.
                Shell.Result result = ShizukuShell.getInstance().exec(new Shell.Command(shell));
                new MaterialAlertDialogBuilder(this)
                        .setTitle(!result.isSuccessful() ? "执行失败" : "执行成功")
                        .setMessage(result.isSuccessful() ? result.out : result.err)
                        .setOnDismissListener(dialog -> finish())
                        .setPositiveButton("确定", null)
                        .show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
                break;
            }
        }

    }


}
