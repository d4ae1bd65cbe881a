/*
 * Stream helpers: a blocking byte copy, and a background thread that drains a character stream
 * into a StringBuilder.
 */
package com.belnevia.applicationmanager.shizuku;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IOUtils {
    private static final String TAG = "IOUtils";

    /**
     * Copies in 1 MiB chunks until read signals end of stream. Neither stream is closed or
     * flushed, so the caller owns both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024 * 1024];//1M
        int len;
        while ((len = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, len);
        }
    }

    /**
     * The caller should join the returned thread before reading sb, because the thread appends to
     * it without synchronization. Bytes are decoded with the platform default charset, and any
     * exception is logged rather than thrown.
     */
    public static Thread writeStreamToStringBuilder(StringBuilder sb, InputStream inputStream) {
        Thread thread = new Thread(() -> {
            try {
                char[] buffer = new char[1024];
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                int n;
                while ((n = reader.read(buffer)) > 0) {
                    sb.append(buffer, 0, n);
                }
                reader.close();
            } catch (Exception e) {
                Log.wtf(TAG, e);
            }
        });
        thread.start();
        return thread;
    }
}
