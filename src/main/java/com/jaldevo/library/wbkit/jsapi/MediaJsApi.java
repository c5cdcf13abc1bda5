/*
 * Connects page script in the container's WebView to the device's media features: photo and video
 * capture and picking, media preview, ID photos, downloads and uploads, saving base64 images,
 * full-page screenshots, document preview, an embedded camera preview with recording, and an
 * embedded video player. Most bridge methods cast their argument to an org.json JSONObject, read
 * optional keys with fallback defaults, and reply through a CompletionHandler whose Gson
 * JsonObject carries string code, msg and data fields. Picking goes through a permission request
 * and then PictureSelector, with optional UCrop cropping and Luban compression; imageHandle and
 * videoHandle turn the chosen LocalMedia into a JSON string of MediaBean entries. Screenshots and
 * decoded base64 images reach disk through a Handler created on the calling thread. Camera,
 * recording and player calls read and replace views and handlers held on the shared
 * ContainerActivity, so their behaviour depends on what earlier calls left there.
 */
package com.jaldevo.library.wbkit.jsapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldevo.library.R;
import com.jaldevo.library.common.ContainerActivity;
import com.jaldevo.library.ui.file.OfficeOnLineActivity;
import com.jaldevo.library.ui.menufragment.BottomMenuFragment;
import com.jaldevo.library.ui.menufragment.BottomMenuItem;
import com.jaldevo.library.ui.menufragment.MenuItemOnClickListener;
import com.jaldevo.library.ui.photo.TakeCameraActivity;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.utils.GlideEngine;
import com.jaldevo.library.utils.ImageLoaderUtils;
import com.jaldevo.library.utils.MIMETypeUtil;
import com.jaldevo.library.utils.MediaScanner;
import com.jaldevo.library.utils.PermissionMgr;
import com.jaldevo.library.wbkit.CompletionHandler;
import com.jaldevo.library.wbkit.helper.DownloadHelper;
import com.jaldevo.library.wbkit.helper.UploadHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.interfaces.OnVideoThumbnailEventListener;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class MediaJsApi extends JsApi {

    /**
     * Stores the host activity in the inherited field. Every method here uses it for permissions,
     * pickers, views, threads and storage, so it must be non-null before any bridge method runs.
     */
    public MediaJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads type (0 camera, 1 album, 2 bottom sheet offering both), max (default 9), crop (default
     * false) and compress. A type outside 0 to 2 matches no branch, so nothing opens and the
     * handler is not completed. For example, {"type":1,"max":3,"crop":true} ends in imageType(1,
     * 3, true, false, handler), which opens the album with a three-image limit and returns cropped
     * paths.
     */
    @JavascriptInterface
    public void photo(Object args, CompletionHandler<JsonObject> handler) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            int type = 0; //0:照相机；1：从相册选取；2：底部弹出对话框,默认为0
            int max = 9;  //默认为9；selectMax
            boolean crop = false; // 是否剪裁 true or false；默认为false
            if (jsonObject.has("type")) {
                type = jsonObject.getInt("type");
            }
            if (jsonObject.has("max")) {
                max = jsonObject.getInt("max");
            }
            if (jsonObject.has("crop")) {
                crop = jsonObject.getBoolean("crop");
            }
            // The presence of the compress key, not its value, turns compression on. The value is
            // stored on the activity, where ImageFileCompressEngine later reads it as the ignoreBy
            // threshold passed to Luban. Because the field is shared, a later photo call that
            // sends compress changes the threshold for any compression still pending.
            boolean isCompress = false;
            if (jsonObject.has("compress")) {
                activity.compress = jsonObject.getInt("compress");
                isCompress = true;
            }
            // Types 0 and 1 go straight to imageType. The permission request and picker start from
            // there, so no dialog is shown first.
            if (type == 0) {
                imageType(0, max, crop, isCompress, handler);
            } else if (type == 1) {
                imageType(1, max, crop, isCompress, handler);
            } else if (type == 2) {
                // For type 2 a bottom sheet offers camera or album. Nothing starts until the user
                // taps, and each entry calls imageType with the same max, crop and compress
                // settings a direct call would use.
                BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                List<BottomMenuItem> menuItemList = new ArrayList<>();
                BottomMenuItem menuItem1 = new BottomMenuItem();
                menuItem1.setText("拍照");
                // These effectively final copies exist because the anonymous listeners below
                // capture locals, and max, crop and isCompress were reassigned above.
                int finalMax = max;
                boolean finalCrop = crop;
                boolean finalIsCompress = isCompress;
                menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                    @Override
                    public void onClickMenuItem(View clickedView, BottomMenuItem bottomMenuItem) {
                        imageType(0, finalMax, finalCrop, finalIsCompress, handler);
                    }
                });

                BottomMenuItem menuItem2 = new BottomMenuItem();
                menuItem2.setText("相册");
                menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                    @Override
                    public void onClickMenuItem(View clickedView, BottomMenuItem bottomMenuItem) {
                        imageType(1, finalMax, finalCrop, finalIsCompress, handler);
                    }
                });
                menuItemList.add(menuItem1);
                menuItemList.add(menuItem2);
                // Bridge methods are not invoked on the main thread, so the menu items are
                // attached and the fragment is shown from a posted Runnable on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomMenuFragment.setMenuItems(menuItemList);
                        bottomMenuFragment.show(activity.getSupportFragmentManager(), "BottomMenuFragment");
                    }
                });
            }
        } catch (JSONException e) {
            // A key of the wrong type, such as "max":"many", makes getInt throw. The exception is
            // only printed, so the page gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * Uses the same type scheme as photo (0 record, 1 album, 2 bottom sheet). There are no crop or
     * compress options, and results go through videoHandle, which also returns a thumbnail path
     * for each clip.
     */
    @JavascriptInterface
    public void video(Object args, CompletionHandler<JsonObject> handler) {
        JSONObject jsonObject = (JSONObject) args;
        int type = 0; //0:照相机；1：从相册选取；2：底部弹出对话框,默认为0
        try {
            if (jsonObject.has("type")) {
                type = jsonObject.getInt("type");
            }
            // max defaults to 9, but only the album branch of videoType passes it to the picker;
            // recording from the camera does not use it.
            int max = 9;
            if (jsonObject.has("max")) {
                max = jsonObject.getInt("max");
            }
            if (type == 0) {
                videoType(0, max, handler);
            } else if (type == 1) {
                videoType(1, max, handler);
                // 相册选取
            } else if (type == 2) {
                // For type 2 the sheet's two entries forward to videoType with the captured max.
                // No picker opens until the user taps one of them.
                BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                List<BottomMenuItem> menuItemList = new ArrayList<>();
                BottomMenuItem menuItem1 = new BottomMenuItem();
                menuItem1.setText("拍摄");
                int finalMax = max;
                menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                    @Override
                    public void onClickMenuItem(View clickedView, BottomMenuItem bottomMenuItem) {
                        videoType(0, finalMax, handler);
                    }
                });

                BottomMenuItem menuItem2 = new BottomMenuItem();
                menuItem2.setText("相册");
                menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                    @Override
                    public void onClickMenuItem(View clickedView, BottomMenuItem bottomMenuItem) {
                        videoType(1, finalMax, handler);
                    }
                });
                menuItemList.add(menuItem1);
                menuItemList.add(menuItem2);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomMenuFragment.setMenuItems(menuItemList);
                        bottomMenuFragment.show(activity.getSupportFragmentManager(), "BottomMenuFragment");
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens PictureSelector's full-screen preview over a list built from data. position is the
     * index shown first and isVideo switches the player setup. Only the error paths complete the
     * handler; a preview that opens sends nothing back.
     */
    @JavascriptInterface
    public void preMedia(Object args, CompletionHandler<JsonObject> handler) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            if (jsonObject.has("data")) {
                JSONArray data = jsonObject.getJSONArray("data");
                int position = 0;
                if (jsonObject.has("position")) {
                    position = jsonObject.getInt("position");
                }
                boolean isVideo = false;
                if (jsonObject.has("isVideo")) {
                    isVideo = jsonObject.getBoolean("isVideo");
                }

                // Each data entry becomes a LocalMedia. The first invalid entry stops the whole
                // call and reports an error, so no partial preview is shown.
                ArrayList<LocalMedia> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject datum = data.getJSONObject(i);
                    LocalMedia localMedia = new LocalMedia();
                    //  必传 path 以及 mimeType
                    if (!StringUtils.isEmpty(datum.getString("path"))) {
                        // Every entry needs a path key, and getString throws if the key is absent,
                        // which lands in the catch below. The mimeType key is read on every entry
                        // as well. For example, an image entry {"path":"/a.jpg"} with no mimeType
                        // fails at setMimeType and the page receives "失败：" followed by the
                        // JSONException message.
                        if (isVideo && StringUtils.isEmpty(datum.getString("mimeType"))) {
                            handler.complete(createErrorJsonObject("有视频没有mimeType"));
                            return;
                        }
                        localMedia.setPath(datum.getString("path"));
                        localMedia.setMimeType(datum.getString("mimeType"));
                        list.add(localMedia);
                    } else {
                        handler.complete(createErrorJsonObject("有图片没有path地址"));
                        return;
                    }
                }
                // An empty data array passes the loop with nothing added. It opens no preview and
                // sends no reply.
                if (list.size() > 0) {
                    if (isVideo) {
                        // The two preview branches differ only in setVideoPlayerEngine(null) for
                        // video lists. Both register a listener whose delete hook does nothing and
                        // whose long-press hook returns false.
                        PictureSelector.create(activity).openPreview().setVideoPlayerEngine(null).setImageEngine(GlideEngine.createGlideEngine())
                                .setExternalPreviewEventListener(new OnExternalPreviewEventListener() {
                                    @Override
                                    public void onPreviewDelete(int position) {
                                    }

                                    @Override
                                    public boolean onLongPressDownload(Context context, LocalMedia media) {
                                        return false;
                                    }

                                })
                                .startActivityPreview(position, false, list);
                    } else {
                        PictureSelector.create(activity).openPreview().setImageEngine(GlideEngine.createGlideEngine())
                                .setExternalPreviewEventListener(new OnExternalPreviewEventListener() {
                                    @Override
                                    public void onPreviewDelete(int position) {

                                    }

                                    @Override
                                    public boolean onLongPressDownload(Context context, LocalMedia media) {
                                        return false;
                                    }

                                })
                                .startActivityPreview(position, false, list);
                    }
                }
            } else {
                handler.complete(createErrorJsonObject("没有传入data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.complete(createErrorJsonObject("失败：" + e.getMessage()));
        }
    }

    /**
     * Opens TakeCameraActivity for an ID photo once permission is granted. The reply cannot come
     * from this method, because startActivityForResult returns immediately; the result arrives
     * later through the activity under REQUEST_ID_PHOTO.
     */
    @JavascriptInterface
    public void IdPhoto(Object args, CompletionHandler<JsonObject> handler) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The work runs only inside the grant callback. The deny callback is empty, so a
                // refused permission leaves the page without a reply.
                PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permissionName) {
                        // Options are read inside the callback. Defaults are needAlbum true, type
                        // 0 and an empty title, and each is passed unchanged to the camera screen
                        // as an extra.
                        JSONObject jsonObject = (JSONObject) args;
                        boolean needAlbum = true;
                        int type = 0;
                        String title = "";
                        try {
                            if (jsonObject.has("needAlbum")) {
                                needAlbum = jsonObject.getBoolean("needAlbum");
                            }
                            if (jsonObject.has("type")) {
                                type = jsonObject.getInt("type");
                            }
                            if (jsonObject.has("title")) {
                                title = jsonObject.getString("title");
                            }
                            // 先打开TakeCameraActivity；然后获取结果
                            activity.idPhotoCompletionHandler = handler;
                            Intent intent = new Intent();
                            intent.putExtra("title", title);
                            intent.putExtra("type", type);
                            intent.putExtra("needAlbum", needAlbum);
                            intent.setClass(activity, TakeCameraActivity.class);
                            activity.startActivityForResult(intent, ContainerActivity.REQUEST_ID_PHOTO);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {

                    }
                }, true, "2");
            }
        });
    }

    /**
     * Validates the request and resolves a file type, then hands the download to DownloadHelper
     * with the name, headers and autoOpen flag. Every step runs inside the permission grant
     * callback on the UI thread.
     */
    @JavascriptInterface
    public void download(Object args, CompletionHandler<JsonObject> handler) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permissionName) {
                        JSONObject jsonObject = (JSONObject) args;
                        try {
                            String url = "";
                            if (jsonObject.has("path")) {
                                url = jsonObject.getString("path");
                            }
                            // path is the only required key. A missing or empty value replies with
                            // an error before any type lookup is done.
                            if (StringUtils.isEmpty(url)) {
                                JsonObject errorObject = createErrorJsonObject("没有文件地址");
                                handler.complete(errorObject);
                                return;
                            }
                            String name = "";
                            if (jsonObject.has("name")) {
                                name = jsonObject.getString("name");
                            }
                            String type = "";
                            if (jsonObject.has("type")) {
                                type = jsonObject.getString("type");
                            }
                            // The type is resolved by falling back from one source to the next. An
                            // explicit type wins. Otherwise FileUtils.getFileType is tried on the
                            // URL. If that is empty, an empty name is first filled with the file
                            // name from the URL, for example report.pdf from .../files/report.pdf,
                            // and the type is looked up from that name. When the URL lookup
                            // succeeds, name keeps whatever the page sent, possibly empty.
                            if (StringUtils.isEmpty(type)) {
                                type = FileUtils.getFileType(url);
                                if (StringUtils.isEmpty(type)) {
                                    if (StringUtils.isEmpty(name)) {
                                        name = com.blankj.utilcode.util.FileUtils.getFileName(url);
                                    }
                                    type = FileUtils.getFileType(name);
                                }
                            }
                            // headerParam must be an array of objects with both name and value
                            // keys. A missing key throws, the exception is only printed below, and
                            // the download never starts.
                            List<ParamBean> paramBeans = new ArrayList<>();
                            if (jsonObject.has("headerParam")) {
                                JSONArray params = jsonObject.getJSONArray("headerParam");
                                for (int i = 0; i < params.length(); i++) {
                                    JSONObject headerObj = params.getJSONObject(i);
                                    ParamBean paramBean = new ParamBean();
                                    paramBean.setName(headerObj.getString("name"));
                                    paramBean.setValue(headerObj.getString("value"));
                                    paramBeans.add(paramBean);
                                }
                            }
                            // autoOpen defaults to false. From here DownloadHelper owns the
                            // handler and any reply.
                            boolean autoOpen = false;
                            if (jsonObject.has("autoOpen")) {
                                autoOpen = jsonObject.getBoolean("autoOpen");
                            }
                            DownloadHelper.download(activity, url, name, type, paramBeans, autoOpen, handler);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {

                    }
                }, true, "3");
            }
        });

    }

    /**
     * Uploads one local file to api through UploadHelper after permission is granted. It checks
     * for a non-empty path and an existing file first, and sends optional headers and a compress
     * flag.
     */
    @JavascriptInterface
    public void upload(Object args, CompletionHandler<JsonObject> handler) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permissionName) {
                        JSONObject jsonObject = (JSONObject) args;
                        try {
                            String path = "";
                            if (jsonObject.has("path")) {
                                path = jsonObject.getString("path");
                            }
                            String api = "";
                            if (jsonObject.has("api")) {
                                api = jsonObject.getString("api");
                            }
                            if (StringUtils.isEmpty(path)) {
                                JsonObject errorObject = createErrorJsonObject("没有文件地址");
                                handler.complete(errorObject);
                                return;
                            }
                            // Compression is on by default. Only the exact integer 0 turns it off,
                            // so "compress":2 still compresses.
                            boolean compress = true;
                            if (jsonObject.has("compress")) {
                                if (0 == jsonObject.getInt("compress")) {
                                    compress = false;
                                }
                            }
                            // The existence check runs on the raw path string. A missing file
                            // replies with an error and UploadHelper is never called.
                            File sourceFile = new File(path);
                            if (!sourceFile.exists()) {
                                JsonObject errorObject = createErrorJsonObject("源文件不存在");
                                handler.complete(errorObject);
                                return;
                            }
                            List<ParamBean> paramBeans = new ArrayList<>();
                            if (jsonObject.has("headerParam")) {
                                JSONArray params = jsonObject.getJSONArray("headerParam");
                                for (int i = 0; i < params.length(); i++) {
                                    JSONObject headerObj = params.getJSONObject(i);
                                    ParamBean paramBean = new ParamBean();
                                    paramBean.setName(headerObj.getString("name"));
                                    paramBean.setValue(headerObj.getString("value"));
                                    paramBeans.add(paramBean);
                                }
                            }
                            // api is not checked and may still be the empty default here.
                            // UploadHelper receives the handler and owns the reply.
                            UploadHelper.upload(activity, api, sourceFile, handler, compress, paramBeans);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {

                    }
                }, true, "3");
            }
        });
    }


    /**
     * Type 0 records with the camera and type 1 picks from the album, limited to max. Any other
     * value does nothing. Both modes write thumbnails into FileUtils.getSandboxPath(activity),
     * which is a different helper from the private getSandboxPath in this class.
     */
    private void videoType(int type, int max, CompletionHandler<JsonObject> handler) {
        if (type == 0) {
            PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permissionName) {
                    // Camera recording takes no selection limit. The cancel callback is empty, so
                    // backing out of the camera sends the page no reply.
                    PictureSelector.create(activity)
                            .openCamera(SelectMimeType.ofVideo())
                            .setVideoThumbnailListener(new MeOnVideoThumbnailEventListener(FileUtils.getSandboxPath(activity)))
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    videoHandle(result, handler);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }, new PermissionMgr.MultiPermissionDeniedListener() {
                @Override
                public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {

                }
            }, true, "2");
        } else if (type == 1) {
            PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permissionName) {
                    // The album picker needs the Glide image engine to draw its grid. max caps how
                    // many clips can be ticked.
                    PictureSelector.create(activity)
                            .openGallery(SelectMimeType.ofVideo())
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setVideoThumbnailListener(new MeOnVideoThumbnailEventListener(FileUtils.getSandboxPath(activity)))
                            .setMaxSelectNum(max)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    videoHandle(result, handler);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }, new PermissionMgr.MultiPermissionDeniedListener() {
                @Override
                public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {

                }
            }, true, "3");
        }
    }

    /**
     * Turns picked clips into a reply. Each MediaBean gets the real path, MIME type, file name and
     * generated thumbnail path. A null or empty result sends nothing.
     */
    private void videoHandle(ArrayList<LocalMedia> result, CompletionHandler<JsonObject> handler) {
        List<MediaBean> mediaBeans = new ArrayList<>();
        if (result != null && result.size() > 0) {
            for (LocalMedia media : result) {
                mediaBeans.add(new MediaBean(media.getRealPath(), media.getMimeType(), media.getFileName(), media.getVideoThumbnailPath()));
            }
            JsonObject jsonObject = new JsonObject();
            Gson gson = new Gson();
            // data holds JSON text rather than a nested array. For one clip the page receives data
            // as a string such as "[{...}]" and must parse it a second time.
            String data = gson.toJson(mediaBeans);
            jsonObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            jsonObject.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
            jsonObject.addProperty("data", data);
            if (handler != null) {
                handler.complete(jsonObject);
            }
        }
    }

    /**
     * Chooses one of four picker setups from crop and isCompress, for camera (type 0) or album
     * (type 1). The chosen setup decides which path imageHandle returns. The camera branches
     * ignore max, and any other type does nothing.
     */
    private void imageType(int type, int max, boolean crop, boolean isCompress, CompletionHandler<JsonObject> handler) {
        if (type == 0) {
            PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permissionName) {
                    // Both flags on means crop then compress. The result is still read as type 2,
                    // the cropped path, so the compressed file is not the one reported.
                    if (crop && isCompress) {
                        PictureSelector.create(activity)
                                .openCamera(SelectMimeType.ofImage())
                                .setCropEngine(new ImageFileCropEngine())
                                .setCompressEngine(new ImageFileCompressEngine())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        imageHandle(2, result, handler);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else if (crop) {
                        PictureSelector.create(activity)
                                .openCamera(SelectMimeType.ofImage())
                                .setCropEngine(new ImageFileCropEngine())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        imageHandle(2, result, handler);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else if (isCompress) {
                        // Compression alone maps to imageHandle type 1, which reports the
                        // compressed path. With neither option the real path is reported (type 0).
                        PictureSelector.create(activity)
                                .openCamera(SelectMimeType.ofImage())
                                .setCompressEngine(new ImageFileCompressEngine())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        imageHandle(1, result, handler);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        PictureSelector.create(activity)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        imageHandle(0, result, handler);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                }
            }, new PermissionMgr.MultiPermissionDeniedListener() {
                @Override
                public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {

                }
            }, true, "2");
        } else if (type == 1) {
            // The album branches mirror the camera ones, adding the Glide grid engine and the max
            // limit; the order of builder calls does not change the result.
            PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                @Override
                public void permissionHasGranted(String permissionName) {
                    if (crop && isCompress) {
                        PictureSelector.create(activity)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setCropEngine(new ImageFileCropEngine())
                                .setCompressEngine(new ImageFileCompressEngine())
                                .setMaxSelectNum(max)
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        imageHandle(2, result, handler);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else if (crop) {
                        PictureSelector.create(activity)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setMaxSelectNum(max)
                                .setCropEngine(new ImageFileCropEngine())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        imageHandle(2, result, handler);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else if (isCompress) {
                        PictureSelector.create(activity)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setMaxSelectNum(max)
                                .setCompressEngine(new ImageFileCompressEngine())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        imageHandle(1, result, handler);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        PictureSelector.create(activity)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setMaxSelectNum(max)
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        imageHandle(0, result, handler);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                }
            }, new PermissionMgr.MultiPermissionDeniedListener() {
                @Override
                public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {

                }
            }, true, "3");
        }
    }


    /**
     * type selects which LocalMedia path goes into each MediaBean: 0 the real path, 1 the compress
     * path, 2 the cut path. A type outside these adds no beans, yet still sends a success reply
     * with "[]" as data. A null or empty result sends nothing.
     */
    private void imageHandle(int type, ArrayList<LocalMedia> result, CompletionHandler<JsonObject> handler) {
        List<MediaBean> mediaBeans = new ArrayList<>();
        if (result != null && result.size() > 0) {
            for (LocalMedia media : result) {
                if (type == 0) {
                    mediaBeans.add(new MediaBean(media.getRealPath(), media.getMimeType(), media.getFileName()));
                } else if (type == 1) {
                    mediaBeans.add(new MediaBean(media.getCompressPath(), media.getMimeType(), media.getFileName()));
                } else if (type == 2) {
                    mediaBeans.add(new MediaBean(media.getCutPath(), media.getMimeType(), media.getFileName()));
                }
            }
            JsonObject jsonObject = new JsonObject();
            Gson gson = new Gson();
            String data = gson.toJson(mediaBeans);
            jsonObject.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            jsonObject.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
            jsonObject.addProperty("data", data);
            if (handler != null) {
                handler.complete(jsonObject);
            }
        }
    }

    /**
     * Makes a video thumbnail for PictureSelector. It is static because it needs only the target
     * directory passed in.
     */
    private static class MeOnVideoThumbnailEventListener implements OnVideoThumbnailEventListener {
        private final String targetPath;

        public MeOnVideoThumbnailEventListener(String targetPath) {
            this.targetPath = targetPath;
        }

        @Override
        public void onVideoThumbnail(Context context, String videoPath, OnKeyValueResultCallbackListener call) {
            // Glide decodes a frame of the video as a bitmap at 0.6 of its size.
            Glide.with(context).asBitmap().sizeMultiplier(0.6F).load(videoPath).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // If Glide clears the target before delivering, the picker is told the
                    // thumbnail path is an empty string.
                    if (call != null) {
                        call.onCallback(videoPath, "");
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The frame is re-encoded as JPEG at quality 60 in memory before anything is
                    // written, so a failed write loses only the file and not the decode.
                    resource.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                    FileOutputStream fos = null;
                    // The name depends only on the current millisecond, so two thumbnails written
                    // in the same millisecond use the same file in targetPath.
                    String fileName = "thumbnails_" + System.currentTimeMillis() + ".jpg";
                    String result = null;
                    try {
                        File file = new File(targetPath, fileName);
                        fos = new FileOutputStream(file);
                        fos.write(bos.toByteArray());
                        fos.flush();
                        result = file.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        PictureFileUtils.close(fos);
                        PictureFileUtils.close(bos);
                    }
                    // result stays null when the write throws. The callback still runs, so the
                    // picker always hears back for each video, with null in place of a path.
                    if (call != null) {
                        call.onCallback(videoPath, result);
                    }
                }
            });
        }
    }

    /**
     * Crop hook for PictureSelector. It is an inner class, so it can call the outer buildOptions,
     * which needs the activity for colours and the output directory.
     */
    private class ImageFileCropEngine implements CropFileEngine {

        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            // UCrop gets the source, the destination and the full selection list, so a multi-image
            // pick can be cropped one by one under the shared options.
            UCrop.Options options = MediaJsApi.this.buildOptions();
            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    // UCrop's gallery thumbnails are loaded at a fixed 180 by 180 pixels. Loading
                    // is skipped when ImageLoaderUtils.assertValidRequest returns false for the
                    // context.
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }
                    Glide.with(context).load(url).override(180, 180).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {
                    // The bitmap UCrop edits is bounded by the maxWidth and maxHeight it asks for.
                    // A cleared load answers null so UCrop is not left waiting.
                    Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            if (call != null) {
                                call.onCall(null);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (call != null) {
                                call.onCall(resource);
                            }
                        }
                    });
                }
            });
            // Starting through the fragment with PictureSelector's requestCode sends the crop
            // result back to the picker, which then fills in each LocalMedia's cut path.
            uCrop.start(fragment.requireActivity(), fragment, requestCode);
        }
    }

    /**
     * Compress hook backed by Luban. Each source reports back through call, keyed by its source
     * string.
     */
    private class ImageFileCompressEngine implements CompressFileEngine {
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            // Files under the activity.compress threshold are left uncompressed, following Luban's
            // ignoreBy. The value is the one the last photo call stored.
            Luban.with(context).load(source).ignoreBy(MediaJsApi.this.activity.compress)
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Keeps the source's extension and replaces the rest with a CMP_ name
                            // from DateUtils.getCreateFileName. For example /x/IMG_1.png gets
                            // .png, while a path with no dot gets .jpg.
                            int indexOf = filePath.lastIndexOf(".");
                            String postfix = indexOf != -1 ? filePath.substring(indexOf) : ".jpg";
                            return DateUtils.getCreateFileName("CMP_") + postfix;
                        }
                    }).setCompressListener(new OnNewCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String source, File compressFile) {
                            if (call != null) {
                                call.onCallback(source, compressFile.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onError(String source, Throwable e) {
                            // A failed compression reports null for that source instead of a path,
                            // and the other sources continue.
                            if (call != null) {
                                call.onCallback(source, null);
                            }
                        }
                    }).launch();
        }
    }


    /**
     * Crop settings shared by every crop. Output goes to the private Sandbox directory, zoom is
     * allowed up to a multiplier of 100, skipping crops in a multi-image set is not forbidden, and
     * the bars use the grey and white colour resources.
     */
    private UCrop.Options buildOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setCropOutputPathDir(getSandboxPath());
        options.isCropDragSmoothToCenter(false);
        options.isForbidSkipMultipleCrop(false);
        options.setMaxScaleMultiplier(100);
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.ps_color_grey));
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.ps_color_grey));
        options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.ps_color_white));
        return options;
    }

    /**
     * Returns the app's external files directory plus Sandbox, created on first use. The path ends
     * with a separator, for example .../files/Sandbox/, so callers can append a file name
     * directly.
     */
    private String getSandboxPath() {
        File externalFilesDir = activity.getExternalFilesDir("");
        File customFile = new File(externalFilesDir.getAbsolutePath(), "Sandbox");
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        return customFile.getAbsolutePath() + File.separator;
    }


    /**
     * Decodes a base64 image and saves it as a JPEG under DCIM/Camera, then replies. Decoding runs
     * on a new thread; writing, media scanning and the reply run in a Handler created on the
     * thread that made this call.
     */
    @JavascriptInterface
    public void saveBase64(Object args, CompletionHandler<JsonObject> handler) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            String base64String = "";
            if (jsonObject.has("base64String")) {
                base64String = jsonObject.getString("base64String");
            }
            // base64List is JSON text holding an array of strings, and its pieces are joined in
            // order after base64String. For example, a base64String of
            // "data:image/png;base64,AAAA" with a base64List of ["BBBB","CCCC"] becomes
            // "data:image/png;base64,AAAABBBBCCCC", which lets a large image be sent in pieces.
            List<String> strings = new ArrayList<>();
            if (jsonObject.has("base64List")) {
                String base64List = jsonObject.getString("base64List");
                if (!StringUtils.isEmpty(base64List)) {
                    try {
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        strings = new Gson().fromJson(base64List, type);
                        if (strings != null && strings.size() > 0) {
                            // 分段的内容追加在 base64String 之后
                            StringBuilder stringBuilder = new StringBuilder(base64String);
                            for (String string : strings) {
                                stringBuilder.append(string);
                            }
                            base64String = stringBuilder.toString();
                        }

                    } catch (Exception e) {
                        // Text that Gson cannot read as a string array ends the call with a format
                        // error, and nothing is decoded.
                        Log.e("error", e.toString());
                        if (handler != null) {
                            handler.complete(createErrorJsonObject("base64List格式错误"));
                        }
                        return;
                    }
                }
            }
            // If both inputs are missing or empty, the empty-string reply below is sent and no
            // thread is started.
            if (!StringUtils.isEmpty(base64String)) {
                final String finalBase64String = base64String;
                // The one-element array carries the decoded bitmap from the worker thread to the
                // Handler, because locals captured by the inner classes must be effectively final.
                Bitmap[] image = {null};
                @SuppressLint("HandlerLeak") Handler saveHandler = new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        if (msg.obj == "base64") {
                            if (image[0] != null) {
                                // Files go to DCIM/Camera under external storage, named by the
                                // current millisecond. The directory is created if missing, and
                                // saves in the same millisecond share one name.
                                String filePath = Environment.getExternalStorageDirectory()
                                        .getAbsolutePath() + "/DCIM/Camera/";
                                File dir = new File(filePath);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                String path = filePath + System.currentTimeMillis() + ".jpg";
                                File file = new File(path);
                                try (FileOutputStream out = new FileOutputStream(file);
                                     BufferedOutputStream bos = new BufferedOutputStream(out)) {
                                    // The bitmap is re-encoded as JPEG at quality 100 no matter
                                    // what format the base64 data held, so transparency in a PNG
                                    // is not kept.
                                    image[0].compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    bos.flush();
                                    bos.close();
                                } catch (FileNotFoundException e) {
                                    JsonObject object = new JsonObject();
                                    object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                    object.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                                    object.addProperty("data", "失败：" + e.getMessage());
                                    if (handler != null) {
                                        handler.complete(object);
                                    }
                                    return;
                                } catch (IOException e) {
                                    JsonObject object = new JsonObject();
                                    object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                    object.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                                    object.addProperty("data", "失败：" + e.getMessage());
                                    if (handler != null) {
                                        handler.complete(object);
                                    }
                                    return;
                                }
                                // The saved file is passed to MediaScanner with the MIME type from
                                // MIMETypeUtil so it can appear in the gallery, and only then does
                                // the page get "成功".
                                MediaScanner mediaScanner = new MediaScanner(activity);
                                mediaScanner.scanFile(file, MIMETypeUtil.getMIMEType(file));
                                JsonObject object = new JsonObject();
                                object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                                object.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                                object.addProperty("data", "成功");
                                if (handler != null) {
                                    handler.complete(object);
                                }
                            } else if (handler != null) {
                                handler.complete(createErrorJsonObject("base64解析失败"));
                            }
                        }
                    }
                };
                // Base64 and bitmap decoding run off the calling thread. The message is sent only
                // after image[0] is assigned, so the Handler reads the finished result.
                new Thread() {
                    @Override
                    public void run() {
                        image[0] = stringtoBitmap(activity, finalBase64String);
                        Message message = saveHandler.obtainMessage();
                        message.obj = "base64";
                        saveHandler.sendMessage(message);
                    }
                }.start();
            } else {
                JsonObject errorObject = new JsonObject();
                errorObject.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                errorObject.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                errorObject.addProperty("data", "base64字符串为空");
                if (handler != null) {
                    handler.complete(errorObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the whole WebView content into one tall bitmap on the UI thread and saves it as a
     * JPEG in DCIM/Camera. The Handler is created first, on the calling thread, and receives the
     * message once drawing ends. args is not read.
     */
    @JavascriptInterface
    public void cutScreen(Object args, CompletionHandler<JsonObject> handler) {

        // Like the holder in saveBase64, this array passes the bitmap from the UI-thread Runnable
        // to the Handler.
        final Bitmap[] longImage = {null};
        @SuppressLint("HandlerLeak") Handler saveHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.obj == "Snapshot") {
                    // Unlike saveBase64 there is no else branch, so a null bitmap produces no
                    // reply.
                    if (longImage[0] != null) {
                        String filePath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/DCIM/Camera/";
                        File dir = new File(filePath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        String path = filePath + System.currentTimeMillis() + ".jpg";
                        File file = new File(path);
                        try (FileOutputStream out = new FileOutputStream(file);
                             BufferedOutputStream bos = new BufferedOutputStream(out)) {
                            longImage[0].compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                            bos.close();
                        } catch (FileNotFoundException e) {
                            JsonObject object = new JsonObject();
                            object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            object.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                            object.addProperty("data", "失败：" + e.getMessage());
                            if (handler != null) {
                                handler.complete(object);
                            }
                            return;
                        } catch (IOException e) {
                            JsonObject object = new JsonObject();
                            object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            object.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                            object.addProperty("data", "失败：" + e.getMessage());
                            if (handler != null) {
                                handler.complete(object);
                            }
                            return;
                        }
                        MediaScanner mediaScanner = new MediaScanner(activity);
                        mediaScanner.scanFile(file, MIMETypeUtil.getMIMEType(file));
                        JsonObject object = new JsonObject();
                        object.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        object.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
                        object.addProperty("data", "成功");
                        if (handler != null) {
                            handler.complete(object);
                        }
                    }
                }
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Measuring with UNSPECIFIED specs lets the WebView report its full content size
                // instead of the visible area, and the layout call applies that size so draw
                // paints everything.
                activity.webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                activity.webView.layout(0, 0, activity.webView.getMeasuredWidth(), activity.webView.getMeasuredHeight());
                activity.webView.setDrawingCacheEnabled(true);
                activity.webView.buildDrawingCache();

                // The bitmap takes four bytes per pixel. A page measured at 1080 by 5000 pixels
                // needs 21,600,000 bytes, so very long pages use memory in proportion to their
                // height.
                longImage[0] = Bitmap.createBitmap(activity.webView.getMeasuredWidth(), activity.webView.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(longImage[0]);
                Paint paint = new Paint();
                canvas.drawBitmap(longImage[0], 0, activity.webView.getMeasuredHeight(), paint);

                //  webview 也是一个view,因此这种方法是画整个view内容的方法
                activity.webView.draw(canvas);
                // The message is sent after draw returns on the UI thread, so the Handler always
                // sees a filled bitmap.
                Message message = saveHandler.obtainMessage();
                message.obj = "Snapshot";
                saveHandler.sendMessage(message);
            }
        });
    }

    /**
     * Accepts a data URI with a png, *, jpg, jpeg or webp image prefix, or bare base64. Returns
     * null when decoding fails. Any other prefix, such as data:image/gif;base64,, is passed whole
     * to the decoder, where a decode exception or unreadable bytes give null.
     */
    public static Bitmap stringtoBitmap(Context context, String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            if (!StringUtils.isEmpty(string) && (string.startsWith("data:image/png;base64,") || string.startsWith("data:image/*;base64,") || string.startsWith("data:image/jpg;base64,") || string.startsWith("data:image/jpeg;base64,") || string.startsWith("data:image/webp;base64,"))) {
                // For a recognised prefix only the text after the first comma is decoded, since
                // the prefix itself ends with that comma.
                String[] arr = string.split(",");
                bitmapArray = Base64.decode(arr[1], Base64.DEFAULT);
            } else {
                bitmapArray = Base64.decode(string, Base64.DEFAULT);
            }
            // BitmapFactory returns null for bytes it cannot read as an image, and exceptions are
            // swallowed, so callers must check for null.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Opens OfficeOnLineActivity with url and an optional name as the title. Only a missing url
     * key gets a reply; opening the screen sends none, and an empty url string is passed along
     * unchecked.
     */
    @JavascriptInterface
    public void filePre(Object args, CompletionHandler<JsonObject> handler) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            String name = "";
            if (jsonObject.has("name")) {
                name = jsonObject.getString("name");
            }
            if (jsonObject.has("url")) {
                String url = jsonObject.getString("url");
                // 打开在线文档预览页面
                Intent intent = new Intent();
                intent.putExtra("title", name);
                intent.putExtra("url", url);
                intent.setClass(activity, OfficeOnLineActivity.class);
                activity.startActivity(intent);
            } else {
                JsonObject object = new JsonObject();
                object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                object.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                object.addProperty("data", "url传参为空");
                if (handler != null) {
                    handler.complete(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the embedded camera preview at a size and position given in page units, then starts
     * the camera with the front or back lens. The first call creates and places the preview. Later
     * calls only make it visible again, so new sizes and isFront are ignored and startCamera is
     * not called.
     */
    @JavascriptInterface
    public void addVideo(Object args, CompletionHandler<JsonObject> handler) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            int topMargin = 0;
            int width = 0;
            int height = 0;
            int screenWith = 0;
            boolean isFront = true;
            if (jsonObject.has("topMargin")) {
                topMargin = jsonObject.getInt("topMargin");
            }
            if (jsonObject.has("width")) {
                width = jsonObject.getInt("width");
            }
            if (jsonObject.has("height")) {
                height = jsonObject.getInt("height");
            }
            if (jsonObject.has("screenWith")) {
                screenWith = jsonObject.getInt("screenWith");
            }
            if (jsonObject.has("isFront")) {
                isFront = jsonObject.getBoolean("isFront");
            }
            // Both width and height must be positive, or the call replies with an error. topMargin
            // and screenWith may stay 0.
            if (height > 0 && width > 0) {
                int finalTopMargin = topMargin;
                int finalWidth = width;
                int finalHeight = height;
                int finalScreenWith = screenWith;
                boolean finalIsFront = isFront;
                activity.runOnUiThread(() -> {
                    // A preview left over from an earlier call, possibly hidden by hideVideo, is
                    // reused as it is.
                    if (activity.previewView != null) {
                        activity.previewView.setVisibility(View.VISIBLE);
                    } else {
                        activity.previewView = new PreviewView(activity);
                        if (activity.previewView != null) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int screenWidth = metrics.widthPixels;
                            // The ratio converts page units to pixels and is rounded to three
                            // decimals. With screenWith 375 on a 1080-pixel screen it is 0.347, so
                            // topMargin 100 becomes 288, width 300 becomes 864 and height 200
                            // becomes 576. Without screenWith the ratio is 1.000 and the values
                            // are used as pixels.
                            BigDecimal widthRatio = new BigDecimal(finalScreenWith > 0 ? finalScreenWith : screenWidth).divide(new BigDecimal(screenWidth), 3, BigDecimal.ROUND_HALF_UP);
                            //  上边距
                            BigDecimal marginTop = new BigDecimal(finalTopMargin).divide(widthRatio, 3, BigDecimal.ROUND_HALF_UP);
                            //  宽高
                            BigDecimal androidWidth = new BigDecimal(finalWidth).divide(widthRatio, 3, BigDecimal.ROUND_HALF_UP);
                            BigDecimal androidHeight = new BigDecimal(finalHeight).divide(widthRatio, 3, BigDecimal.ROUND_HALF_UP);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(androidWidth.intValue(), androidHeight.intValue());
                            // The preview is centred horizontally. In the example the left margin
                            // is (1080 - 864) / 2 = 108.
                            int margin = (screenWidth - androidWidth.intValue()) / 2;
                            params.topMargin = marginTop.intValue();
                            params.leftMargin = margin;
                            activity.previewView.setLayoutParams(params);
                            // The view is added to cameraContainer before startCamera, so the
                            // camera has an attached preview to render into.
                            activity.cameraContainer.addView(activity.previewView);
                            activity.startCamera(finalIsFront);
                        }
                    }
                });
            } else {
                JsonObject object = new JsonObject();
                object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                object.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                object.addProperty("data", "宽高不能为0");
                if (handler != null) {
                    handler.complete(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the preview with GONE only when it is attached. It is not removed, so the next
     * addVideo makes the same view visible again.
     */
    @JavascriptInterface
    public void hideVideo(Object args) {
        activity.runOnUiThread(() -> {
            if (activity.previewView != null) {
                if (activity.previewView.getParent() != null) {
                    activity.previewView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests the two permission codes in the array and starts recording on the activity. A
     * denial replies "没有权限". Success is reported only through the handler stored on the activity.
     */
    @JavascriptInterface
    public void startRecord(Object args, CompletionHandler<JsonObject> handler) {
        try {
            // The array literal always parses. The catch exists because the JSONArray constructor
            // declares JSONException.
            JSONArray jsonArray = new JSONArray("[\"2\",\"6\"]");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                        @Override
                        public void permissionHasGranted(String permissionName) {
                            // The handler is stored before startRecording so it is in place
                            // whenever the activity reports the start. A repeated call replaces
                            // it.
                            activity.videoStartHandler = handler;
                            activity.startRecording();
                        }
                    }, new PermissionMgr.MultiPermissionDeniedListener() {
                        @Override
                        public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {
                            JsonObject object = new JsonObject();
                            object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            object.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                            object.addProperty("data", "没有权限");
                            if (handler != null) {
                                handler.complete(object);
                            }
                        }
                    }, true, jsonArray);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops recording with no permission check. The handler is stored before stopRecording so the
     * activity can reply with the result; a second endRecord replaces the stored handler.
     */
    @JavascriptInterface
    public void endRecord(Object args, CompletionHandler<JsonObject> handler) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.videoEndHandler = handler;
                activity.stopRecording();
            }
        });
    }

    /**
     * Places an embedded TvVideoPlayer using the same page-unit scaling as addVideo and loads
     * path. A player that already exists is shown again and reloaded with the new path, though its
     * size and position stay as first set.
     */
    @JavascriptInterface
    public void addVideoPlayer(Object args, CompletionHandler<JsonObject> handler) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            int topMargin = 0;
            int width = 0;
            int height = 0;
            int screenWith = 0;
            String path = "";
            if (jsonObject.has("topMargin")) {
                topMargin = jsonObject.getInt("topMargin");
            }
            if (jsonObject.has("width")) {
                width = jsonObject.getInt("width");
            }
            if (jsonObject.has("height")) {
                height = jsonObject.getInt("height");
            }
            if (jsonObject.has("screenWith")) {
                screenWith = jsonObject.getInt("screenWith");
            }
            if (jsonObject.has("path")) {
                path = jsonObject.getString("path");
            }
            LogUtils.e("视频路径：" + path);
            // The path check comes before the size check, so a request missing both reports only
            // the empty path.
            if (StringUtils.isEmpty(path)) {
                JsonObject object = new JsonObject();
                object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                object.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                object.addProperty("data", "视频路径不能为空");
                if (handler != null) {
                    handler.complete(object);
                }
                return;
            }

            if (height > 0 && width > 0) {
                String finalPath = path;
                int finalTopMargin = topMargin;
                int finalWidth = width;
                int finalHeight = height;
                int finalScreenWith = screenWith;
                activity.runOnUiThread(() -> {
                    // Unlike addVideo's reuse branch, this path calls initTvPlayer again, so a
                    // second call switches the video.
                    if (activity.videoPlayer != null) {
                        activity.videoPlayer.setVisibility(View.VISIBLE);
                        activity.initTvPlayer(finalPath);
                    } else {
                        // The player shares cameraContainer with the camera preview. Its centring
                        // and margins follow the same arithmetic as addVideo, for example 300 page
                        // units on a 375-unit page and a 1080-pixel screen becomes 864 pixels wide
                        // with a 108-pixel left margin.
                        activity.videoPlayer = new TvVideoPlayer(activity);
                        if (activity.videoPlayer != null) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int screenWidth = metrics.widthPixels;
                            BigDecimal widthRatio = new BigDecimal(finalScreenWith > 0 ? finalScreenWith : screenWidth).divide(new BigDecimal(screenWidth), 3, BigDecimal.ROUND_HALF_UP);
                            //  上边距
                            BigDecimal marginTop = new BigDecimal(finalTopMargin).divide(widthRatio, 3, BigDecimal.ROUND_HALF_UP);
                            //  宽高
                            BigDecimal androidWidth = new BigDecimal(finalWidth).divide(widthRatio, 3, BigDecimal.ROUND_HALF_UP);
                            BigDecimal androidHeight = new BigDecimal(finalHeight).divide(widthRatio, 3, BigDecimal.ROUND_HALF_UP);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(androidWidth.intValue(), androidHeight.intValue());
                            int margin = (screenWidth - androidWidth.intValue()) / 2;
                            params.topMargin = marginTop.intValue();
                            params.leftMargin = margin;
                            activity.videoPlayer.setLayoutParams(params);
                            activity.cameraContainer.addView(activity.videoPlayer);
                            activity.initTvPlayer(finalPath);
                        }
                    }
                });

            } else {
                JsonObject object = new JsonObject();
                object.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                object.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                object.addProperty("data", "宽高不能为0");
                if (handler != null) {
                    handler.complete(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only visibility changes here. Nothing in this method pauses or releases the player, and the
     * view stays attached for reuse by addVideoPlayer.
     */
    @JavascriptInterface
    public void hideVideoPlayer(Object args) {
        activity.runOnUiThread(() -> {
            if (activity.videoPlayer != null) {
                if (activity.videoPlayer.getParent() != null) {
                    activity.videoPlayer.setVisibility(View.GONE);
                }
            }
        });
    }
}
