/*
 * Asks the system media scanner to index one saved file under a given MIME type, so that it shows
 * up for gallery and file apps.
 */
package com.jaldevo.library.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 通知系统媒体库扫描新保存的文件，使其出现在相册/文件管理中
 */
public class MediaScanner {

    private final Context context;

    public MediaScanner(Context context) {
        // Keeps only the application context, so the scanner holds no reference to an Activity.
        this.context = context.getApplicationContext();
    }

    public void scanFile(File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }
}
