/*
 * Helpers for moving, sizing, locating and capturing Android views. The two drag helpers arm a
 * touch listener only after a long press, move the view so its centre follows the finger, and
 * remove that listener when the finger lifts. The target-area variant also reports overlap through
 * whetherToOverlapArea and puts the view back where it started. The other methods place a dialog
 * by its anchor's screen height, set layout sizes, read and append text, and render views or
 * drawables into bitmaps.
 */
package com.belnevia.uitools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnevia.uitools.impl.OnDragDropToDesignatedAreaListener;
import com.google.android.material.textfield.TextInputLayout;

public class ViewUtils {

    /**
     *  一个视图根据手指拖动把指定视图传入的视图外框覆盖(只是覆盖外框)
     * @param dragView ：用来监听长按事件(同时也是移动的视图)
     * @param specifyFrame ：指定的视图
     * @param vibration ：是否带震动
     * @param onDragDropToDesignatedAreaListener 监听
     */
    public static void setLongClickToDragViewToDesignatedArea(View dragView,View specifyFrame,boolean vibration, OnDragDropToDesignatedAreaListener onDragDropToDesignatedAreaListener){
        // Returning true consumes the long click. Its handler installs a fresh touch listener that
        // lives only until the finger lifts.
        dragView.setOnLongClickListener(v -> {
            onDragDropToDesignatedAreaListener.press(dragView,specifyFrame);
            // The start position is captured per long press so the drop can restore it.
            float oldX=dragView.getX();
            float oldY=dragView.getY();
            if (vibration){
                dragView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            dragView.setOnTouchListener((v1, event) -> {
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        // event.getX is relative to the view, so subtracting half the width
                        // centres the view on the finger. For example, at x=100 with width 40 and
                        // touch at 30, x becomes 110, putting the centre at 130, where the finger
                        // was.
                        v1.setX(v1.getX()-(v1.getWidth()/2.0f)+event.getX());
                        v1.setY(v1.getY()-(v1.getHeight()/2.0f)+event.getY());
                        // Overlap is tested after the move, against the view's new position.
                        onDragDropToDesignatedAreaListener.onMove(whetherToOverlapArea(dragView,specifyFrame),dragView,specifyFrame);
                        break;
                    case MotionEvent.ACTION_UP:
                        // release is called before the position is restored, so the listener sees
                        // the drop spot. Clearing the touch listener ends the drag until the next
                        // long press.
                        onDragDropToDesignatedAreaListener.release(whetherToOverlapArea(dragView,specifyFrame),dragView,specifyFrame);
                        dragView.setX(oldX);
                        dragView.setY(oldY);
                        dragView.setOnTouchListener(null);
                        break;
                }
                // Returning true consumes every touch event, including actions other than move and
                // up.
                return true;
            });
            return true;
        });
    }

    //View1中心点覆盖到View2区域上
    public static boolean whetherToOverlapArea(View view1,View view2){
        // getX and getY are in parent coordinates, so the result is meaningful when both views
        // share a parent. A null view gives false.
        boolean isTouch=false;
        if (view1!=null&&view2!=null){//防止空
            float x2 = view2.getX();
            float y2 = view2.getY();
            float xMax2 = view2.getX() + view2.getWidth();
            float yMax2 = view2.getY() + view2.getHeight();
            float x1 = view1.getX();
            float y1 = view1.getY();
            // Despite the names, xMax1 and yMax1 are view1's centre. The half is integer division,
            // so width 41 adds 20, not 20.5.
            float xMax1=x1+(view1.getWidth()/2);//向右移动一半宽度（中心的）
            float yMax1=y1+(view1.getHeight()/2);//向下移动一半高度（中心的）
            // Strict comparisons place a centre lying exactly on view2's edge outside.
            if (xMax1>x2&&yMax1>y2&&xMax1<xMax2&&yMax1<yMax2){
                isTouch=true;
            }
        }
        return isTouch;
    }

    //真实view1覆盖到view2区域上
    public static boolean realWhetherToOverlapArea(View view1, View view2){
        // Tests for full rectangle intersection in parent coordinates. For example, view1 spanning
        // 0 to 50 and view2 spanning 50 to 100 do not overlap, because 50 is not greater than 50.
        boolean isTouch=false;
        if (view1!=null&&view2!=null){//防止空
            float x2 = view2.getX();
            float y2 = view2.getY();
            float xMax2 = view2.getX() + view2.getWidth();
            float yMax2 = view2.getY() + view2.getHeight();
            float x1 = view1.getX();
            float y1 = view1.getY();
            int width = view1.getWidth();
            int height = view1.getHeight();
            float xMax1 = x1+width;
            float yMax1 = y1+height;
            //View1终点x大于view2起点，view1终点y大于view2起点，view1起点x小于view2终点，view1起点y小于view2终点 //条件(  不可以相等  )
            if (xMax1>x2 && yMax1>y2 && x1<xMax2 && y1<yMax2){
                isTouch=true;
            }
        }
        return isTouch;
    }

    /**
     * 传入一个视图，监听长按事件给这个视图绑定一个手指拖动事件
     * @param dragView
     * @param vibration
     */
    public static void setLongClickToDragView(View dragView,boolean vibration){
        // Same drag as the target-area variant, but with no callbacks, and the view stays wherever
        // it is dropped.
        dragView.setOnLongClickListener(v -> {
            if (vibration){
                dragView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            dragView.setOnTouchListener((v1, event) -> {
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        v1.setX(v1.getX()-(v1.getWidth()/2.0f)+event.getX());
                        v1.setY(v1.getY()-(v1.getHeight()/2.0f)+event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        dragView.setOnTouchListener(null);
                        break;
                }
                return true;
            });
            return true;
        });
    }

    /**
     * 传入一个浮动窗口，让它智能设置到指定的位置（距离点）
     * @param context
     * @param spaceTarget
     * @param floatWindow
     */
    public static void smartSettingsWindowPosition(Context context, View spaceTarget, AlertDialog floatWindow){
        int screenHeight = DisplayUtils.getScreenHeight(context);//获取屏幕高度
        // For example, a screen height of 2400 gives v=650. Centres below 650 go to the top, above
        // 1300 to the bottom, and between them the gravity is left unchanged.
        int v=screenHeight/3-150;//通过屏幕高度的三分之一，再减150，分成3份  v是顶部上限。。v*2就是下限
        // The centre is taken on the screen, as the bounds come from the full screen height.
        int[] location=new int[2];
        spaceTarget.getLocationOnScreen(location);
        int yPos=location[1]+spaceTarget.getHeight()/2;//获取指定的视图中心Y轴坐标
        if (yPos<v){//就是在中间线以上的区域
            floatWindow.getWindow().setGravity(Gravity.TOP);
        }else if(yPos>v*2){//就是在中间线以下的区域
            floatWindow.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * 设置指定view高度
     * @param target ：指定view
     * @param numberOfPixels ：多少像素
     */
    public static void setViewHeight(View target,int numberOfPixels){
        // Precondition: target's parent must be a LinearLayout, or this cast throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) target.getLayoutParams();//需要根据layout来，后期修改
        layoutParams.height=numberOfPixels;
        // Setting the params again is what requests a new layout with the changed size.
        target.setLayoutParams(layoutParams);
    }

    /**
     * 设置指定view宽度
     * @param target
     * @param numberOfPixels
     */
    public static void setViewWidth(View target,int numberOfPixels){
        // Same LinearLayout precondition as setViewHeight.
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) target.getLayoutParams();//需要根据layout来，后期修改
        layoutParams.width=numberOfPixels;
        target.setLayoutParams(layoutParams);
    }

    public static View inflateLayout(Context context,int layout){
        // With a null root the view comes back detached, and the layout_ attributes of its XML
        // root have no parent to build params from.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    /**
     * 获取TextInputLayout的输入内容
     * @param textInputLayout
     * @return
     */
    public static String getTextInputLayoutText(TextInputLayout textInputLayout){
        // getEditText can return null when the layout holds no EditText, so this call needs one
        // present.
        return textInputLayout.getEditText().getText().toString();
    }

    /**
     * 设置TextInputLayout框里的内容
     * @param textInputLayout
     * @param mText
     */
    public static void setTextInputLayoutText(TextInputLayout textInputLayout, String mText){
        textInputLayout.getEditText().setText(mText);
    }

    /**
     * 一个简单的TextView写工具
     * @param textView
     * @param text
     */
    public static void textViewPrintln(TextView textView,String text){
        // Appends on a new line. "a" then "b" gives "a\nb", and empty text gets no leading
        // newline.
        String startText = textView.getText().toString();
        if (startText.isEmpty()){
            textView.setText(text);
        }else{
            textView.setText(startText+"\n"+text);
        }
    }

    /**
     * 该方法返回一个坐标数组，左上角为坐标系原点，左上角的左边是true左边
     * @param view
     * @return
     */
    public static int[] getLocationInWindow(View view){
        int[] position = new int[2];
        // Coordinates are relative to the view's window; getLocationOnScreen below is relative to
        // the whole screen instead.
        view.getLocationInWindow(position);
        return position;
    }

    /**
     * 该方法返回一个坐标数组，左上角为坐标系原点，手机的顶部最左边为true坐标
     * @param view
     * @return
     */
    public static int[] getLocationOnScreen(View view){
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position;
    }

    /**
     * 得到View的快照Bitmap
     *
     * @param view 要截图的View
     * @return View的截图
     */
    public static Bitmap getBitmapByView(View view) {
        // Before layout both sizes can be 0, which createBitmap rejects.
        int w = view.getWidth();
        int h = view.getHeight();

        // 利用bitmap生成画布
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // 把view中的内容绘制在画布上
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长/宽
        int width = drawable.getIntrinsicWidth();
        // Drawables without an intrinsic size report -1, which createBitmap rejects.
        int height = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a drawable paints into its current bounds, which
        // may not match the bitmap.
        drawable.setBounds(0, 0, width, height);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }



}
