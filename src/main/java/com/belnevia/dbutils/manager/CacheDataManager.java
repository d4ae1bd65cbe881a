/*
 * Deletes everything inside the internal and external cache directories, keeping the directories
 * themselves.
 */
package com.belnevia.dbutils.manager;

import android.content.Context;

import com.belnevia.dbutils.utils.FileUtils;

import java.io.File;

public class CacheDataManager {

    //清空内部和外部缓存文件夹,文件夹本身保留
    public static void clearAllCache(Context context) {
        clearDir(context.getCacheDir());
        clearDir(context.getExternalCacheDir());
    }

    private static void clearDir(File dir) {
        // A null directory, as the external cache can be, or a failed listing skips that
        // directory.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            FileUtils.delete(child);
        }
    }
}
