/*
 * Crops, and joins two bitmaps into a new ARGB_8888 bitmap drawn through a Canvas, left to right
 * or top to bottom. Each join sizes the result to hold both images, draws the first at the origin
 * and the second right after it. Only the crop checks for null; the joins need both bitmaps
 * present.
 */
package com.belnevia.uitools.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtils {


    /**
     * 裁剪bitmap顶部
     * @param bitmap
     * @param numberOfPixelsCut
     * @return
     */
    public static Bitmap bitmapCuttingTop(Bitmap bitmap, int numberOfPixelsCut){
        if (bitmap != null) {
            // Keeps the rows from numberOfPixelsCut down. A 100-pixel-tall bitmap cut by 30 gives
            // a 70-pixel-tall result starting at row 30. createBitmap rejects a negative cut or
            // one that leaves no rows.
            return Bitmap.createBitmap(bitmap, 0, numberOfPixelsCut, bitmap.getWidth(), bitmap.getHeight() - numberOfPixelsCut);
        } else {
            return null;
        }
    }


    /**
     * 横向拼接两张图
     * @param bitmap1
     * @param bitmap2
     * @return
     */
    public static Bitmap bitmapHorizontalSplices(Bitmap bitmap1, Bitmap bitmap2) {
        // Width is the sum and height the larger one. For example, 100x50 and 80x70 give 180x70,
        // with the area under the shorter image left undrawn.
        int newWidth = bitmap1.getWidth() + bitmap2.getWidth();
        int newHeight = Math.max(bitmap1.getHeight(), bitmap2.getHeight());
        Bitmap resultBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        // The second image starts at the first one's width, and both are top-aligned.
        canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0, null);
        return resultBitmap;
    }

    /**
     * 竖向拼接俩图
     * @param bitmap1
     * @param bitmap2
     * @return
     */
    public static Bitmap bitmapVerticalSplices(Bitmap bitmap1, Bitmap bitmap2) {
        // Height is the sum and width the larger one. For example, 100x50 over 80x70 gives
        // 100x120.
        int newWidth = Math.max(bitmap1.getWidth(), bitmap2.getWidth());
        int newHeight = bitmap1.getHeight() + bitmap2.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        // The second image starts at the first one's height, and both are left-aligned.
        canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight(), null);
        return resultBitmap;
    }

}
