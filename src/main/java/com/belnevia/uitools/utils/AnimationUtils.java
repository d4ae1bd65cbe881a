/*
 * Plays alpha fades on a view and sets its visibility to match. Fade-in runs on the calling thread
 * and shows the view at once. Fade-out starts the animation on the UI thread through the activity,
 * waits on a background thread, then hides the view. Both return silently on a null view, a
 * negative duration, or a view already in the end state.
 */
package com.belnevia.uitools.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationUtils {

    /**
     * 在指定view上播放一个淡入动画
     * @param target ：哪个view？
     * @param millis ：多少毫秒？
     */
    public static void viewFadeIn(View target, int millis){
        if (target==null){
            return;
        }
        if (millis<0){
            return;
        }
        if (target.getVisibility()==View.VISIBLE){
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(millis);
        // Fill-after keeps the final alpha once the animation ends instead of snapping back.
        animation.setFillAfter(true);
        target.startAnimation(animation);
        // Visibility is set right after the start so the view is shown while the animation is
        // still running.
        target.setVisibility(View.VISIBLE);
    }

    /**
     * 在指定view上播放一个淡出动画
     * @param target ：哪个？
     * @param millis ：多少毫秒
     * @param setGone ：是否在动画结束后设置为gone?
     */
    public static void viewFadeOut(Activity mainActivity, View target, int millis, boolean setGone){
        if (target==null){
            return;
        }
        if (millis<0){
            return;
        }
        if (mainActivity==null){
            return;
        }
        if (target.getVisibility()!=View.VISIBLE){
            return;
        }
        // The wait runs off the UI thread so sleeping does not block it; each view change is
        // posted back with runOnUiThread.
        new Thread(()->{
            AlphaAnimation animation = new AlphaAnimation(1,0);
            animation.setDuration(millis);
            animation.setFillAfter(true);
            mainActivity.runOnUiThread(()->{
                target.startAnimation(animation);
            });
            long sleepTime = millis;
            // For example, 1000 ms hides the view after 700 ms, while 200 ms clamps to 0 and hides
            // it almost at once.
            sleepTime -=300;//提前300毫秒隐藏
            if (sleepTime < 0) {
                sleepTime = 0;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mainActivity.runOnUiThread(()->{
                if (setGone) {
                    target.setVisibility(View.GONE);
                }else{
                    target.setVisibility(View.INVISIBLE);
                }
            });
        }).start();
    }

}
