/*
 * Keeps one process-wide loading dialog with a text line in static fields shared by every caller;
 * the dialog is pinned to the top of the screen and the user cannot cancel it. getInstance builds
 * it lazily from the first context it sees, init discards any existing dialog and rebuilds it from
 * a new context, and destroyTipLayout dismisses and clears everything so the next getInstance
 * starts over. showTipLayout and hideTipLayout act on whichever dialog is current and do nothing
 * when none exists.
 */
package com.belnevia.applicationmanager.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnevia.applicationmanager.R;
import com.belnevia.uitools.utils.ViewUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class TipAlertDialog {
    /*
     * 此类用于在使用时可以简单方便地显示/隐藏、使用此弹窗
     * */

    private static TipAlertDialog INSTANCE;

    private static AlertDialog loadDia;
    private static TextView loadTip;

    private TipAlertDialog() {

    }

    /**
     * Later calls ignore their context and return the existing instance, so the dialog stays tied
     * to the first context until init or destroyTipLayout runs.
     */
    public static TipAlertDialog getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new TipAlertDialog();
            View view = ViewUtils.inflateLayout(context, R.layout.dialog_load);
            loadDia = new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme)
                    .setView(view)
                    .setCancelable(false)
                    .create();
            loadDia.getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
            loadDia.getWindow().setGravity(Gravity.TOP);
            loadTip = view.findViewById(R.id.textView);
        }
        return INSTANCE;
    }

    public static void init(Context context) {
        if (loadDia != null) {
            loadDia.dismiss();
        }
        loadDia = null;
        INSTANCE = null;
        loadTip = null;
        INSTANCE = new TipAlertDialog();
        View view = ViewUtils.inflateLayout(context, R.layout.dialog_load);
        loadDia = new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme)
                .setView(view)
                .setCancelable(false)
                .create();
        loadDia.getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
        loadDia.getWindow().setGravity(Gravity.TOP);
        loadTip = view.findViewById(R.id.textView);
    }

    /**
     * Calling again while the dialog is visible only replaces the text, so one dialog can show
     * successive status messages.
     */
    public void showTipLayout(String tipText) {
        if (loadDia != null) {
            if (!loadDia.isShowing()) {
                loadDia.show();
            }
            loadTip.setText(tipText);
        }
    }

    public void hideTipLayout() {
        if (loadDia != null) {
            loadDia.dismiss();
        }
    }

    public AlertDialog getTipDialog() {
        return loadDia;
    }

    public static void destroyTipLayout() {
        if (loadDia != null) {
            loadDia.dismiss();
        }
        loadDia = null;
        INSTANCE = null;
        loadTip = null;
    }
}
