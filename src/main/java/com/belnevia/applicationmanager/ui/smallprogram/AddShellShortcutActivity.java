/*
 * Shows only a two-field input dialog, one field for a shortcut name and one for a shell command.
 * When both are non-empty, it creates a shortcut via OtherUtils.addShortCut whose intent opens
 * ExecShellActivity with the command in its "shell" extra. The activity has no layout of its own
 * and closes whenever the dialog is dismissed.
 */
package com.belnevia.applicationmanager.ui.smallprogram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.dialog.MdcDialog;

public class AddShellShortcutActivity extends Activity {
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = AddShellShortcutActivity.this;
        AlertDialog dialog = MdcDialog.showInputDialog2(AddShellShortcutActivity.this,
                "发送shell到桌面",
                "",
                "",
                "快捷方式名称",
                "shell命令",
                new MdcDialog.OnInputDialog2ButtonListener() {
                    @Override
                    public void confirm(AlertDialog dialog1, String text1, String text2) {
                        // With either field empty, confirm does nothing, so no shortcut is made
                        // and dismiss is not called here.
                        if (!text1.isEmpty() && !text2.isEmpty()) {
                            Intent intent = new Intent();
                            intent.setClassName("com.belnevia.applicationmanager",
                                    "com.belnevia.applicationmanager.ui.ExecShellActivity");
                            intent.putExtra("shell", text2);
                            OtherUtils.addShortCut(context, text1, R.mipmap.ic_shell, intent);
                            dialog1.dismiss();
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
        dialog.getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);

        // Finishing on every dismissal, through confirm or otherwise, keeps the empty host
        // activity from staying on screen.
        dialog.setOnDismissListener(di -> finish());

    }



}
