/*
 * Empties app storage folders in place: the internal and external cache and files folders, plus
 * any extra paths given. It deletes what they hold but keeps the folders themselves.
 */
package com.jaldevo.library.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存数据（base.clearCache）
 */
public class DataCleanManager {

    /**
     * 清除内部缓存、外部缓存、内部文件目录、外部文件目录，以及传入的目录中的内容
     */
    public static void cleanApplicationData(Context context, String... filepath) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        deleteContents(context.getFilesDir());
        deleteContents(context.getExternalFilesDir(null));
        // A null varargs array is skipped. Extra paths that do not exist or are not directories
        // are ignored by deleteContents.
        if (filepath != null) {
            for (String path : filepath) {
                deleteContents(new File(path));
            }
        }
    }

    /**
     * 删除目录下的全部文件与子目录，保留目录本身
     */
    private static void deleteContents(File directory) {
        // A null directory covers an external folder that is unavailable. A null result from
        // listFiles, as on an I/O error, is skipped as well.
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subdirectories are emptied first because File.delete cannot remove a non-empty
                // directory. Delete results are ignored, so anything that cannot be removed stays
                // without any error.
                deleteContents(child);
            }
            child.delete();
        }
    }
}
