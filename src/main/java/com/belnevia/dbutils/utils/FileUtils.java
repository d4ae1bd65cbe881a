/*
 * Copies, measures, formats and deletes files, handling directories by recursion over listFiles.
 * getFileSize and delete both take a null listFiles result as the sign of a plain file.
 * formatFileSizeToString turns byte counts into text in binary units.
 */
package com.belnevia.dbutils.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    /**
     * Returns false when dest exists and overwrite is off, or when the copy fails.
     */
    public static boolean copyFile(File src, File dest, boolean overwrite) {
        if (dest.exists() && !overwrite) return false;
        File parent = dest.getParentFile();
        // Missing parent directories are created first; if that fails, the error shows up as an
        // IOException when the output stream opens.
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //文件夹计算其中所有文件,不存在为0
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) return 0;
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, so the file's own length is used; an empty
        // directory returns an empty array and adds 0.
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    public static String getFileSizeToString(File file) {
        return formatFileSizeToString(getFileSize(file));
    }

    //1023 -> 1023B, 1024 -> 1.00KB, 1536*1024 -> 1.50MB
    public static String formatFileSizeToString(long size) {
        if (size < 1024) return size + "B";
        // For example, 1536 bytes gives 1.50KB; Locale.US keeps the decimal separator a dot.
        if (size < 1024 * 1024) return String.format(Locale.US, "%.2fKB", size / 1024.0);
        if (size < 1024 * 1024 * 1024) return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    //不存在则创建文件夹
    public static File getDir(File dir) {
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    //递归删除
    public static boolean delete(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // result reports only the top-level delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return delete(new File(path));
    }
}
