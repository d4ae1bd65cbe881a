/*
 * Static helpers that build and immediately show Material alert dialogs (confirmation,
 * single-field text input, list picker and color picker), each returning the shown AlertDialog and
 * reporting user actions through its own nested callback interface. Confirm and input dialogs use
 * the rounded dialog theme, while list and color dialogs use the default theme. Where the dialog
 * must stay open after a choice (input and color), the callback receives the dialog so it can
 * decide when to dismiss it.
 */
package com.belnevia.applicationmanager.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevia.applicationmanager.R;
import com.belnevia.dbutils.dialog.adapter.ColorChooseAdapter;
import com.belnevia.dbutils.dialog.adapter.ListDialogAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MdcDialog {
    /**
     * Both buttons dismiss the dialog after calling the listener; closing it by back press or
     * outside touch calls neither callback.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, @NonNull OnConfirmDialogButtonListener listener) {
        return new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确认", (dialog, which) -> listener.confirm())
                .setNeutralButton("取消", (dialog, which) -> listener.cancel())
                .show();
    }

    public interface OnConfirmDialogButtonListener {
        void confirm();

        void cancel();
    }

    /**
     * editContent must be non-null, and an empty string leaves the field blank so the hint shows.
     * The neutral button dismisses after cancel(), while confirm() receives the dialog and the
     * current text and must dismiss it itself, so the caller can validate input and keep the
     * dialog open.
     */
    public static AlertDialog showInputDialog(Context context, String title, String editContent, String editTitle, @NonNull OnInputDialogButtonListener listener) {
        View view = View.inflate(context, R.layout.dialog_input, null);
        TextView titleTv = view.findViewById(R.id.titleView);
        TextInputLayout til = view.findViewById(R.id.til1);
        til.setHint(editTitle);
        if (!editContent.isEmpty()) {
            Objects.requireNonNull(til.getEditText()).setText(editContent);
        }
        titleTv.setText(title);
        AlertDialog dialog = new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme)
                .setView(view)
                .setNeutralButton("取消", (dialog1, which) -> listener.cancel()).setPositiveButton("确认", null)
                .show();
        // Set the positive click listener after show() so the dialog is not dismissed automatically
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            listener.confirm(dialog, Objects.requireNonNull(til.getEditText()).getText().toString());
        });
        return dialog;
    }

    public interface OnInputDialogButtonListener {
        void confirm(AlertDialog dialog, String content);

        void cancel();
    }

  /**
   * Tapping row i reports i and data[i], then dismisses. Because the dismiss listener fires on
   * every dismissal, dismiss() follows clickItem() after a tap and also runs alone when the dialog
   * is closed any other way.
   */
  @Deprecated
    public static AlertDialog showListDialog(Context context, String title, String[] data, OnListDialogItemListener onListDialogItemListener) {
        View view = View.inflate(context, R.layout.dialog_item_list, null);
        RecyclerView rv = view.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(context));
        ListDialogAdapter adapter = new ListDialogAdapter(data);
        rv.setAdapter(adapter);

        AlertDialog dialog = new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setView(view).show();
        adapter.setOnItemClickListener((baseQuickAdapter, view1, i) -> {
            onListDialogItemListener.clickItem(i, data[i]);
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialog1 -> {
            onListDialogItemListener.dismiss();
        });
        return dialog;
    }

    public interface OnListDialogItemListener {
        void clickItem(int position, String title);

        void dismiss();
    }

    /**
     * Shows the strings as a two-column grid. Tapping an item does not close the dialog, only the
     * neutral button does, so the listener gets the dialog to dismiss when it wants.
     */
    public static AlertDialog showColorChooseDialog(Context context, String title, String[] data, OnColorChooseListener listener) {
        // Arrays.asList wraps data without copying, so the adapter and the click handler read the
        // same fixed-size list.
        List<String> colorList = Arrays.asList(data);
        View view = View.inflate(context, R.layout.dialog_custom_colors, null);
        AlertDialog dialog = new MaterialAlertDialogBuilder(context).setTitle(title).setView(view).setNeutralButton("关闭", null).show();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        ColorChooseAdapter colorChooseAdapter = new ColorChooseAdapter(colorList);
        recyclerView.setAdapter(colorChooseAdapter);
        colorChooseAdapter.setOnItemClickListener((adapter, view1, position) -> {
            int color;
            String colorString = colorList.get(position);
            // A string that Color.parseColor rejects leaves color at 0, and 0 is routed to
            // parseError, so any string that parses to 0 is reported through parseError too.
            try {
                color = Color.parseColor(colorString);
            } catch (Exception ignored) {
                color = 0;
            }
            if (color != 0) {
                listener.confirm(dialog, color, colorString);
            } else {
                listener.parseError(dialog, colorString);
            }
        });
        return dialog;
    }

    public interface OnColorChooseListener {
        void confirm(AlertDialog dialog, int color, String colorString);

        void parseError(AlertDialog dialog, String colorString);
    }
}
