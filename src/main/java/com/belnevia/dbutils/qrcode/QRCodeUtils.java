/*
 * Draws QR codes into bitmaps with ZXing and starts a QR-only scan through IntentIntegrator. The
 * scan result comes back to the calling activity's onActivityResult and is read with
 * getQrCodeScannerResult. Encoding builds a BitMatrix, then copies it pixel by pixel into an ARGB
 * bitmap.
 */
package com.belnevia.dbutils.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtils {

    public static Bitmap createSimpleQrCodeBitmap(String content) {
        // Asks for a 500 by 500 square; the bitmap may still come out larger.
        return createSimpleQrCodeBitmap(content, 500, 500);
    }

    //黑白二维码,编码失败(如内容过长)返回null;内容为空时抛出IllegalArgumentException
    public static Bitmap createSimpleQrCodeBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of one module keeps the quiet zone around the code narrow.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix can be larger than asked when the code needs more modules.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major layout with index y * w + x, so for w = 500 the pixel at (3, 2) lands
                // at index 1003.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    //结果在onActivityResult中用getQrCodeScannerResult取出
    public static void startQrCodeScanner(Activity activity, int requestCode) {
        // Beeping is off and only QR codes are accepted; requestCode is the value the caller
        // matches in onActivityResult.
        new IntentIntegrator(activity)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setBeepEnabled(false)
                .setRequestCode(requestCode)
                .initiateScan();
    }

    //没有扫描结果时返回null
    public static String getQrCodeScannerResult(Intent data) {
        return data == null ? null : data.getStringExtra(Intents.Scan.RESULT);
    }
}
