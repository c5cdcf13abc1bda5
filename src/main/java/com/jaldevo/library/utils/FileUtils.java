package com.jaldevo.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jaldevo.library.wbkit.jsapi.BaseJsApi;

import java.io.File;

/**
 * Files of the app's sandbox and small file helpers.
 */
public class FileUtils {

    /** The app's own files folder (external files dir, or the internal one without it), ending in a separator. */
    public static String getSandboxFilePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** The "Sandbox" folder in the app's files folder (created), for pictures the app makes. */
    public static String getSandboxPath(Context context) {
        File dir = new File(getSandboxFilePath(context), "Sandbox");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** Extension of the file a path or url names, lower case without the dot; "" if none. */
    public static String getFileType(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }

    /** Whether s is a base64 image ("data:image/...;base64,..."). */
    public static boolean isBase64Img(String s) {
        return s != null && s.startsWith("data:image/") && s.contains(";base64,");
    }

    /** A base64 image as BaseJsApi.stringtoBitmap decodes it, as a drawable; null if it is no image. */
    public static Drawable stringtoBitmap(Context context, String s) {
        Bitmap bitmap = BaseJsApi.stringtoBitmap(s);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
