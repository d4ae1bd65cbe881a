/*
 * Builds, without showing, dialogs that display a QR code bitmap made from the given content;
 * callers must call show() on the result.
 */
package com.belnevia.dbutils.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.belnevia.dbutils.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class QRCodeDialog {

    public static AlertDialog createSimpleQrCodeDialog(Context context,String title,String content){
        View showView=LayoutInflater.from(context).inflate(R.layout.dialog_show_qr,null);
        //直接显示二维码
        ImageView imageView=showView.findViewById(R.id.imageView);
        // The bitmap is generated now, on the calling thread, before the dialog exists.
        Bitmap qrCodeBitmap=QRCodeUtils.createSimpleQrCodeBitmap(content);
        imageView.setImageBitmap(qrCodeBitmap);

        // Uses create() rather than show(); the confirm button's null listener still closes the
        // dialog.
        AlertDialog alertDialog=new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setView(showView)
                .setPositiveButton("确认",null)
                .create();

        return alertDialog;
    }


    /**
     * Same as the other overload, but passes width and height through to QRCodeUtils.
     */
    public static AlertDialog createSimpleQrCodeDialog(Context context,String title,String content,int width,int height){
        View showView=LayoutInflater.from(context).inflate(R.layout.dialog_show_qr,null);
        //直接显示二维码
        ImageView imageView=showView.findViewById(R.id.imageView);
        Bitmap qrCodeBitmap=QRCodeUtils.createSimpleQrCodeBitmap(content,width,height);
        imageView.setImageBitmap(qrCodeBitmap);

        AlertDialog alertDialog=new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setView(showView)
                .setPositiveButton("确认",null)
                .create();

        return alertDialog;
    }

}
