/*
 * Static helpers that build and show Material alert dialogs and report user actions through small
 * callback interfaces. Each show method builds its view, calls show() on the builder, attaches any
 * handlers that need the live dialog, and returns that dialog. The input dialogs replace the
 * confirm button's handler after showing, so confirming leaves the dialog open and the listener
 * must dismiss it. The list and colour dialogs wire their adapter clicks after the dialog exists,
 * so the callbacks can reference it.
 */
package com.belnevia.dbutils.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevia.dbutils.R;
import com.belnevia.dbutils.dialog.adapter.ColorChooseAdapter;
import com.belnevia.dbutils.dialog.adapter.ListDialogAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MdcDialog {

    /**
     * Callbacks for showInputDialog2; confirm receives both field texts and the still-open dialog.
     */
    public interface OnInputDialog2ButtonListener {
        void confirm(AlertDialog alertDialog, String input1, String input2);
        void cancel();
    }
    public static AlertDialog showInputDialog2(Context context,String title,String defaultValue,String defaultValue2,String hint1,String hint2,OnInputDialog2ButtonListener onInputDialog2ButtonListener) {

        // Inflated with a null parent because the view is handed to the dialog through setView.
        @SuppressLint("InflateParams")
        final View inputView = View.inflate(context, R.layout.dialog_input_2, null);
        TextView titleView=inputView.findViewById(R.id.titleView);
        TextInputLayout til1=inputView.findViewById(R.id.til1);
        til1.setHint(hint1);
        // requireNonNull throws if the TextInputLayout has no EditText; both defaults are set even
        // when empty, unlike in showInputDialog.
        Objects.requireNonNull(til1.getEditText()).setText(defaultValue);
        TextInputLayout til2=inputView.findViewById(R.id.til2);
        til2.setHint(hint2);
        Objects.requireNonNull(til2.getEditText()).setText(defaultValue2);
        titleView.setText(title);

        AlertDialog alertDialog=new MaterialAlertDialogBuilder(context)
                .setView(inputView)
                .setNeutralButton("取消",((dialog, which) -> onInputDialog2ButtonListener.cancel()))
                //点击事件在show后单独设置,点击确认不会关闭dialog
                .setPositiveButton("确认",null)
                .show();

        // getButton returns the button only once the dialog is shown, hence this comes after
        // show(); the replaced handler keeps the dialog open until the listener dismisses it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Texts are read at click time, so they reflect the user's edits rather than the
            // defaults.
            String edText1 = Objects.requireNonNull(til1.getEditText()).getText().toString();
            String edText2 = Objects.requireNonNull(til2.getEditText()).getText().toString();
            onInputDialog2ButtonListener.confirm(alertDialog,edText1,edText2);
        });

        return alertDialog;
    }

    public interface OnConfirmDialogButtonListener {
        void confirm();
        void cancel();
    }
    /**
     * Both buttons use builder listeners, so the dialog closes after confirm or cancel runs;
     * closing by back or an outside touch calls neither callback.
     */
    public static AlertDialog showConfirmDialog(Context context,String title,String description,OnConfirmDialogButtonListener onConfirmDialogButtonListener) {

        AlertDialog alertDialog=new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton("确认",(dialog, which) -> onConfirmDialogButtonListener.confirm())
                .setNeutralButton("取消",(dialog, which) -> onConfirmDialogButtonListener.cancel())
                .show();

        return alertDialog;
    }


    public interface OnInputDialogButtonListener {
        void confirm(AlertDialog alertDialog,String inputValue);
        void cancel();
    }

    public static AlertDialog showInputDialog(Context context,String title,String defaultValue,String hint,OnInputDialogButtonListener onInputDialogButtonListener) {

        @SuppressLint("InflateParams")
        final View inputView = View.inflate(context, R.layout.dialog_input, null);
        TextView titleView=inputView.findViewById(R.id.titleView);
        TextInputLayout til1=inputView.findViewById(R.id.til1);
        til1.setHint(hint);
        // defaultValue must be non-null because isEmpty() is called on it; an empty default leaves
        // the field untouched.
        if (!defaultValue.isEmpty()) Objects.requireNonNull(til1.getEditText()).setText(defaultValue);
        titleView.setText(title);

        AlertDialog alertDialog=new MaterialAlertDialogBuilder(context)
                .setView(inputView)
                .setNeutralButton("取消",(dialog, which) -> onInputDialogButtonListener.cancel())
                //点击事件在show后单独设置,点击确认不会关闭dialog
                .setPositiveButton("确认",null)
                .show();

        // Same pattern as showInputDialog2: the replaced handler keeps the dialog open after
        // confirm.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String edText1 = Objects.requireNonNull(til1.getEditText()).getText().toString();
            onInputDialogButtonListener.confirm(alertDialog,edText1);
        });

        return alertDialog;
    }


    /**
     * Item clicks report the index and text, then close the dialog.
     */
    @Deprecated
    public static AlertDialog showListDialog(Context context,String title,String[] stringArray,OnListDialogItemListener onListDialogItemListener) {

        View itemListView=View.inflate(context,R.layout.dialog_item_list,null);

        RecyclerView recyclerView=  itemListView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ListDialogAdapter listDialogAdapter=new ListDialogAdapter(stringArray);
        recyclerView.setAdapter(listDialogAdapter);

        AlertDialog alertDialog=new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setView(itemListView)
                .show();

        // Set after show() so the lambda can capture alertDialog; clickItem runs before dismiss,
        // and that dismiss then triggers the dismiss callback below.
        listDialogAdapter.setOnItemClickListener((adapter, view, position) -> {

            onListDialogItemListener.clickItem(position,stringArray[position]);
            alertDialog.dismiss();
        });

        // Fires on every close, so an item click yields clickItem followed by dismiss.
        alertDialog.setOnDismissListener(dialog -> onListDialogItemListener.dismiss());
        return alertDialog;
    }

    public interface OnListDialogItemListener {
        void clickItem(int position,String value);
        void dismiss();
    }



    /**
     * confirm gets the parsed colour int and its source string; parseError gets the string
     * Color.parseColor rejected. Neither callback closes the dialog.
     */
    public interface OnColorChooseListener {
        void confirm(AlertDialog alertDialog,int color,String colorStr);
        void parseError(AlertDialog alertDialog,String colorStr);
    }
    public static AlertDialog showColorChooseDialog(Context context, String title, String[] colorValues, MdcDialog.OnColorChooseListener onColorChooseListener){

        // Fixed-size list view over colorValues; the adapter's positions index into it.
        List<String> colors=Arrays.asList(colorValues);

        View itemListView= View.inflate(context,R.layout.dialog_custom_colors,null);
        // The null listener still lets the close button dismiss the dialog, while choosing a
        // colour does not.
        AlertDialog alertDialog=new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setView(itemListView)
                .setNeutralButton("关闭",null)
                .show();

        RecyclerView recyclerView=itemListView.findViewById(R.id.recyclerView);
        // Two-column grid of swatches.
        recyclerView.setLayoutManager(new GridLayoutManager(context,2));
        ColorChooseAdapter adapter = new ColorChooseAdapter(colors);
        recyclerView.setAdapter(adapter);

        // Parsing happens per click, so an invalid entry only surfaces when it is chosen.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            String colorStr=colors.get(position);
            //解析失败时保持为null
            Integer colorInt= null;
            try{
                colorInt = Color.parseColor(colorStr);
            }catch (Exception ignored){
            }
            // E.g. "#FFCDD2" parses and goes to confirm; a string such as "red-ish" throws, leaves
            // colorInt null and goes to parseError.
            if (colorInt==null){
                onColorChooseListener.parseError(alertDialog,colorStr);
            }else{
                onColorChooseListener.confirm(alertDialog,colorInt,colorStr);
            }
        });

        return alertDialog;

    }

}
