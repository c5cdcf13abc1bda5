// Small replacement for the face-verification SDK's CustomConfigUtil (not the real SDK): the host's UI configuration
// of the document (OCR) screens and the images it names.
package com.veldavan.face.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.log.RecordService;

import java.io.File;

public class CustomConfigUtil {
    /** The host's document-screen configuration (colours, texts by key, images, dialogs), null for the defaults. */
    public static JSONObject docConfig;

    /** The image given as base64 (preferred) or as a file path; null when neither gives one. */
    public static Bitmap getCustomUIBitmap(String base64, String path) {
        try {
            if (!TextUtils.isEmpty(base64)) {
                int comma = base64.indexOf(',');
                byte[] bytes = Base64.decode(base64.startsWith("data:") ? base64.substring(comma + 1) : base64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                return BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            RecordService.getInstance().recordException(e);
        }
        return null;
    }

    /** Texts of a message dialog. */
    public static class DialogConfig {
        public String title;
        public String message;
        public String confirmText;
        public String cancelText;
    }
}
