/*
 * Maps a file name, path or URL to a category by its extension. Each category carries a display
 * name and its list of lowercase extensions.
 */
package com.jaldevo.library.utils;

/**
 * 按扩展名区分的文件种类
 */
public enum FileTypeEnum {

    IMAGE("图片", "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
    VIDEO("视频", "mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv"),
    AUDIO("音频", "mp3", "wav", "aac", "amr", "m4a", "ogg", "flac"),
    WORD("文档", "doc", "docx"),
    EXCEL("表格", "xls", "xlsx"),
    PPT("演示文稿", "ppt", "pptx"),
    PDF("PDF", "pdf"),
    TEXT("文本", "txt", "log"),
    ZIP("压缩包", "zip", "rar", "7z", "tar", "gz"),
    APK("安装包", "apk");

    private final String name;
    private final String[] extensions;

    FileTypeEnum(String name, String... extensions) {
        this.name = name;
        this.extensions = extensions;
    }

    public String getName() {
        return name;
    }

    /**
     * 由文件名、路径或 URL 的扩展名得到文件种类（忽略 ? 与 # 之后的部分），不认识的返回 null
     */
    public static FileTypeEnum getEnumTypeByUrl(String url) {
        // getFileType lowercases, so "PHOTO.JPG" matches "jpg" and "a.tar.gz" gives "gz", which
        // maps to ZIP. A name without an extension gives "", which matches nothing, so the result
        // is null. No extension appears in two categories.
        String end = FileUtils.getFileType(url);
        for (FileTypeEnum type : values()) {
            for (String extension : type.extensions) {
                if (extension.equals(end)) {
                    return type;
                }
            }
        }
        return null;
    }
}
