/*
 * Shows short toasts whose custom TextView sits on a rounded GradientDrawable in one of five fixed
 * colours: green or red for success or failure, grey as the neutral default, plus yellow and
 * purple. Every public method funnels into show, which builds the view at density-scaled sizes.
 */
package com.belnevia.dbutils.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts on a rounded background in a colour that tells the outcome.
 */
public class DBToast {

    private static final int GREEN = Color.parseColor("#43A047");
    private static final int RED = Color.parseColor("#E53935");
    private static final int YELLOW = Color.parseColor("#F9A825");
    private static final int PURPLE = Color.parseColor("#8E24AA");
    private static final int GREY = Color.parseColor("#323232");

    //成功绿色,失败红色
    public static void showText(Context context, String text, boolean isSuccess) {
        show(context, text, isSuccess ? GREEN : RED);
    }

    public static void showText(Context context, String text) {
        show(context, text, GREY);
    }

    public static void showYellowToast(Context context, String text) {
        show(context, text, YELLOW);
    }

    public static void showPurpleToast(Context context, String text) {
        show(context, text, PURPLE);
    }

    //根据方法返回值显示成功或失败的文字
    public static void showMethodsFeedbackText(Context context, boolean isSuccess, String successText, String failureText) {
        // The text and the colour come from the same flag, so success text is always green and
        // failure text always red.
        showText(context, isSuccess ? successText : failureText, isSuccess);
    }

    private static void show(Context context, String text, int color) {
        // 12dp converted to pixels; at a density of 3.0 this is 36px, giving 72px horizontal
        // padding, 36px vertical padding and a 72px corner radius.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(padding * 2);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setBackground(background);
        // makeText keeps the text on the toast; the coloured view replaces its default look.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setView(textView);
        toast.show();
    }
}
