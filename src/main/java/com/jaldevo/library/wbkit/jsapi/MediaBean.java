/*
 * Value object that Gson turns into the page's view of a picked file. The private field names
 * become the JSON keys, so renaming a field changes what the page receives.
 */
package com.jaldevo.library.wbkit.jsapi;

/**
 * 选择的图片/视频，以 Gson 序列化后返回给 H5（path、mimeType 可再传给 preMedia）
 */
public class MediaBean {

    private String path;
    private String mimeType;
    private String fileName;
    /**
     * 视频缩略图路径，仅视频有
     */
    private String videoThumbnailPath;

    public MediaBean(String path, String mimeType, String fileName) {
        this.path = path;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    /**
     * Form used for video. The three-argument constructor leaves the thumbnail path null.
     */
    public MediaBean(String path, String mimeType, String fileName, String videoThumbnailPath) {
        this(path, mimeType, fileName);
        this.videoThumbnailPath = videoThumbnailPath;
    }
}
