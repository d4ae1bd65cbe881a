/*
 * Keeps one app-wide, non-cancelable loading dialog pinned to the top of the window, with text
 * that can be updated while it is shown. The dialog, its text view and the singleton live in
 * static fields shared by every caller. getInstance builds them once and reuses them whatever
 * context comes later; init discards them and rebuilds them for a new context; destroyTipLayout
 * clears them. After that, show and hide do nothing until getInstance or init runs again.
 */
package com.belnevia.dbutils.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnevia.dbutils.R;
import com.belnevia.uitools.utils.ViewUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class TipAlertDialog {


    private static TipAlertDialog INSTANCE;

    private static AlertDialog loadDia;
    private static TextView loadTip;


    private TipAlertDialog() {

    }

    /**
     * Only the first call's context is used; later calls return the same dialog, even from another
     * context.
     */
    public static TipAlertDialog getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new TipAlertDialog();
            @SuppressLint("InflateParams")
            View loadView= ViewUtils.inflateLayout(context,R.layout.dialog_load);
            loadDia=new MaterialAlertDialogBuilder(context,R.style.DBTheme_Dialog_RoundTheme)
                    .setView(loadView)
                    .setCancelable(false)
                    .create();

            // getWindow() is non-null here because create() has already built the dialog.
            loadDia.getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
            loadDia.getWindow().setGravity(Gravity.TOP);
            loadTip=loadView.findViewById(R.id.textView);
        }
        return INSTANCE;
    }

    public static void init(Context context) {
        if (loadDia!=null)loadDia.dismiss();
        loadDia=null;
        INSTANCE=null;
        loadTip=null;

        INSTANCE = new TipAlertDialog();
        View loadView= ViewUtils.inflateLayout(context,R.layout.dialog_load);
        loadDia=new MaterialAlertDialogBuilder(context,R.style.DBTheme_Dialog_RoundTheme)
                .setView(loadView)
                .setCancelable(false)
                .create();

        loadDia.getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
        loadDia.getWindow().setGravity(Gravity.TOP);
        loadTip=loadView.findViewById(R.id.textView);
    }


    //内容改变,如果没有显示,展示
    public void showTipLayout(String tip){
        // Null after destroyTipLayout; if the dialog is already visible, show is skipped and only
        // the text changes.
        if (loadDia!=null) {
            if (!loadDia.isShowing()) {
                loadDia.show();
            }
            loadTip.setText(tip);
        }
    }

    public void hideTipLayout(){
        if (loadDia!=null) {
            loadDia.dismiss();
        }
    }

    public AlertDialog getTipDialog() {
        return loadDia;
    }


    //销毁Loading视图
    public static void destroyTipLayout(){
        if (loadDia!=null)loadDia.dismiss();
        loadDia=null;
        INSTANCE=null;
        loadTip=null;
    }

}
