package com.jaldevo.library.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 根据文件扩展名取 MIME 类型（打开文件、媒体扫描时用）
 */
public class MIMETypeUtil {

    private static final String ALL = "*/*";

    /**
     * Keys are the lower-case extensions written in the table below, and HashMap lookups are
     * case-sensitive.
     */
    private static final Map<String, String> MIME_MAP = new HashMap<>();

    static {
        // Each row is {extension, MIME type}. If an extension appeared twice, put would keep the
        // type from the later row.
        String[][] table = {
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"heic", "image/heic"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"}, {"mov", "video/quicktime"},
                {"mkv", "video/x-matroska"}, {"wmv", "video/x-ms-wmv"}, {"flv", "video/x-flv"},
                {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"aac", "audio/aac"}, {"amr", "audio/amr"},
                {"m4a", "audio/mp4"}, {"ogg", "audio/ogg"}, {"flac", "audio/flac"},
                {"txt", "text/plain"}, {"log", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"},
                {"xml", "text/xml"}, {"json", "application/json"}, {"pdf", "application/pdf"},
                {"doc", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"}, {"7z", "application/x-7z-compressed"},
                {"apk", "application/vnd.android.package-archive"},
        };
        for (String[] row : table) {
            MIME_MAP.put(row[0], row[1]);
        }
    }

    public static String getMIMEType(File file) {
        String end = FileUtils.getFileType(file.getName());
        // An empty extension means the name has none, and it goes straight to the wildcard without
        // any lookup.
        if (end.isEmpty()) {
            return ALL;
        }
        String type = MIME_MAP.get(end);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        }
        return type == null ? ALL : type;
    }
}
