/*
 * Shares one or several files through the system chooser, turning each File into a FileProvider
 * content URI under the authority packageName.fileprovider. Both share methods end in
 * startChooser, which adds the read grant and the new-task flag.
 */
package com.belnevia.dbutils.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class ShareUtils {

    public static void shareFile(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file));
        startChooser(context, intent);
    }

    public static void shareMultipleFile(Context context, String mimeType, ArrayList<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(getUri(context, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startChooser(context, intent);
    }

    static Uri getUri(Context context, File file) {
        // Throws IllegalArgumentException when the file lies outside the paths configured for that
        // provider; AppUtils.installApk also relies on this method.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static void startChooser(Context context, Intent intent) {
        // The read grant goes on the inner intent so that the chosen app can open the URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Callers start this from worker threads; the application context touches no views.
        context.getApplicationContext().startActivity(chooser);
    }
}
