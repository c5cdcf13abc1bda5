/*
 * Exposes native features to JavaScript running in the hosting ContainerActivity's WebView:
 * toasts, dialogs, bottom menus, screenshots, key-value storage, version and update checks, cache
 * clearing, WeChat sharing, customer service and mini-program launch, and a two-step payment
 * request. Most bridge methods cast their argument to an org.json JSONObject, read optional keys
 * with defaults, and reply through a CompletionHandler with a Gson JsonObject that carries code,
 * msg and sometimes data. All methods share the activity field, and use its webView both as the
 * capture target and to call JavaScript handlers back by name. The static helpers turn images from
 * data URIs, URLs or file paths into the small JPEG thumbnails and bitmaps that WeChat messages
 * carry.
 */
package com.jaldevo.library.wbkit.jsapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaldevo.library.BaseApi;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.common.ContainerActivity;
import com.jaldevo.library.service.CommonRetrofiUtils;
import com.jaldevo.library.ui.data.PayData;
import com.jaldevo.library.ui.data.ResultData;
import com.jaldevo.library.ui.menufragment.BottomMenuFragment;
import com.jaldevo.library.ui.menufragment.BottomMenuItem;
import com.jaldevo.library.ui.menufragment.MenuItemOnClickListener;
import com.jaldevo.library.ui.panterdialog.DialogType;
import com.jaldevo.library.ui.panterdialog.PanterDialog;
import com.jaldevo.library.ui.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.library.ui.panterdialog.interfaces.OnTextInputConfirmListener;
import com.jaldevo.library.ui.setting.LogActivity;
import com.jaldevo.library.utils.AppSPManager;
import com.jaldevo.library.utils.DataCleanManager;
import com.jaldevo.library.utils.EventBusHelper;
import com.jaldevo.library.utils.FileSaveUtil;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.utils.PermissionMgr;
import com.jaldevo.library.wbkit.CompletionHandler;
import com.jaldevo.library.wbkit.data.AppInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 基础js接口
 */
public class BaseJsApi extends JsApi {

    /**
     * Stores the host in the inherited activity field. Every bridge method reaches its webView,
     * window, progress indicator and fragment manager through this field.
     */
    public BaseJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes the whole parameter object, serialised as JSON text, to FileSaveUtil.writeFile. The
     * handler is never completed, so the page gets no reply.
     */
    @JavascriptInterface
    public void log(Object args, final CompletionHandler completionHandler) throws JSONException {
        JSONObject jsonParams = (JSONObject) args;
        FileSaveUtil.writeFile(activity, jsonParams.toString());
    }

    /**
     * Opens LogActivity on top of the host activity. It ignores its arguments and sends no reply.
     */
    @JavascriptInterface
    public void openLog(Object args, final CompletionHandler completionHandler) throws JSONException {
        Intent intent = new Intent();
        intent.setClass(activity, LogActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Clears only the WebView's back/forward history, 500 ms after the call, on the view's own
     * thread. This overload has no handler, so nothing is reported to the page.
     */
    @JavascriptInterface
    public void clearWebCache(Object obj) {
        if (activity.webView != null) {
            activity.webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.webView.clearHistory();
                }
            }, 500);
        }
    }

    /**
     * Expects x, y, width and height in the page's coordinate space. screenWith gives the page's
     * width for that space, and title becomes the saved file name. Keys that are missing default
     * to 0, or to "screenshot" for the title.
     */
    @JavascriptInterface
    public void screenshot(final Object obj, final CompletionHandler completionHandler) {
        JSONObject object = (JSONObject) obj;
        // JavascriptInterface methods are called on a background thread. The permission request
        // and the capture of the window's view are therefore posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        try {
                            int x = 0;
                            int y = 0;
                            int height = 0; //toacut 截取高度
                            int width = 0; //toacut 截取宽度

                            int screenWith = 0; //设备截取的宽度
                            int screenHeight = 0; //设备截取的高度

                            int imageX = 0;
                            int imageY = 0;
                            int imageWidth = 0;  //要保存的图片的宽度
                            int imageHeight = 0; //要保存的图片的高度

                            String title = "screenshot";

                            if (object.has("x")) {
                                x = object.getInt("x");
                            }

                            if (object.has("y")) {
                                y = object.getInt("y");
                            }

                            if (object.has("height")) {
                                height = object.getInt("height");
                            }

                            if (object.has("width")) {
                                width = object.getInt("width");
                            }

                            if (object.has("screenWith")) {
                                screenWith = object.getInt("screenWith");
                            }

                            if (object.has("screenHeight")) {
                                screenHeight = object.getInt("screenHeight");
                            }

                            if (object.has("title")) {
                                title = object.getString("title");
                            }

                            // widthPixels is the device's physical width. Together with screenWith
                            // it sets the page-to-device scale. Only the width ratio is used, so
                            // vertical values are scaled by the same factor.
                            DisplayMetrics dm = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int widthPixels = dm.widthPixels;
                            int heightPixels = dm.heightPixels;

                            //vue端传过来的宽度/本机端的宽度 = 比例
                            BigDecimal widthRatio = (new BigDecimal(screenWith > 0 ? screenWith : widthPixels)).divide(new BigDecimal(widthPixels), 3, BigDecimal.ROUND_HALF_UP);//比例

                            // Each page value is divided by the ratio. Example: screenWith 360 on
                            // a 1080 px device gives a ratio of 0.333 (three decimals, half up),
                            // so x = 100 becomes 300.300 and then 300 after truncation. width 200
                            // becomes 600. With no screenWith the ratio is 1.000 and values pass
                            // through unchanged.
                            imageX = (new BigDecimal(x)).divide(widthRatio, 3, BigDecimal.ROUND_HALF_UP).intValue();
                            imageY = (new BigDecimal(y)).divide(widthRatio, 3, BigDecimal.ROUND_HALF_UP).intValue();
                            imageWidth = (new BigDecimal(width)).divide(widthRatio, 3, BigDecimal.ROUND_HALF_UP).intValue();
                            imageHeight = (new BigDecimal(height)).divide(widthRatio, 3, BigDecimal.ROUND_HALF_UP).intValue();

                            // The capture starts below the status bar, so y is measured from
                            // there. When the page omits width or height they stay 0, cropImage
                            // returns null, and the page receives the error reply.
                            Bitmap bitmap = takeScreenshot(activity);
                            Bitmap tookBitmap = cropImage(bitmap, imageX, imageY, imageWidth, imageHeight);
                            if (null == bitmap || null == tookBitmap) {
                                JsonObject jsonObject = createErrorJsonObject("截图失败");
                                completionHandler.complete(jsonObject);
                                return;
                            }
                            // The title is used as given as the file name, with no extension
                            // added. saveToLocal writes it as PNG into the sandbox directory and
                            // completes the handler.
                            saveToLocal(activity,tookBitmap, title, completionHandler);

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
     * 截屏
     */
    public Bitmap takeScreenshot(Activity context) {
        // Builds the decor view's drawing cache, copies out everything below the status bar, then
        // disables and destroys the cache. The returned bitmap therefore covers the window's full
        // width and its height minus the status bar.
        View v = context.getWindow().getDecorView();
        // 设置是否可以进行绘图缓存
        v.setDrawingCacheEnabled(true);
        // 如果绘图缓存无法，强制构建绘图缓存
        v.buildDrawingCache();
        // 返回这个缓存视图
        Bitmap bitmap = v.getDrawingCache();
        // 获取状态栏高度
        Rect frame = new Rect();
        v.getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height. Rows above it
        // are dropped from the screenshot.
        int statusBarHeight = frame.top;

        Bitmap screenshot = Bitmap.createBitmap(bitmap, 0, statusBarHeight, v.getWidth(),
                v.getHeight() - statusBarHeight);
        v.setDrawingCacheEnabled(false);
        v.destroyDrawingCache();

        return screenshot;
    }

    public Bitmap cropImage(Bitmap oldBitmap, int x, int y, int width, int height) {
        // A width or height of zero or less gives null. The screenshot flow treats that null as a
        // failed capture.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Allocates a new bitmap of exactly width × height with the source's config. The source
        // rectangle (x, y, x+width, y+height), in captured-image pixels, is drawn into it at the
        // origin.
        Bitmap croppedBitmap = Bitmap.createBitmap(width, height, oldBitmap.getConfig());
        Canvas canvas = new Canvas(croppedBitmap);

        Rect srcRect = new Rect(x, y, x + width, y + height);
        Rect destRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(oldBitmap, srcRect, destRect, null);

        return croppedBitmap;
    }

    /**
     * 保存截屏到应用程序的主目录
     */
    public void saveToLocal(Context context ,Bitmap bitmap, String fileName, final CompletionHandler completionHandler) {
        // Resolves the target as sandboxPath/fileName. It writes only if the canonical result lies
        // strictly inside the sandbox directory, and otherwise replies with the screenshot error.
        String sandboxPath = FileUtils.getSandboxPath(context);
        File file = new File(sandboxPath, fileName);
        // Example: the title "../a.png" resolves to the sandbox's parent and is rejected. An empty
        // title resolves to the sandbox directory itself, which lacks the trailing separator
        // prefix, so it is also rejected.
        if (!isInsideDirectory(new File(sandboxPath, "."), file)) {
            completionHandler.complete(createErrorJsonObject("截图失败"));
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // For PNG, Bitmap.compress ignores the quality value. The image is written losslessly
            // at the cropped size.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 创建文件输出流，把bitmap输出成图片

            fos.flush();
            fos.close();
            JsonObject jsonObject = createJsonObject();
            // On success the reply's data field holds the absolute path of the written file, which
            // the page can use to find the image.
            jsonObject.addProperty("data", file.getAbsolutePath());
            completionHandler.complete(jsonObject);
        } catch (IOException e) {
            e.printStackTrace();
            completionHandler.complete(createErrorJsonObject("截图失败"));
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. Any
     * IOException during resolution counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator is appended so that a sibling with a longer name does not pass. With
            // base /x/app, the file /x/app2/f does not start with "/x/app/" and is rejected.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replies with success at once, before the history is cleared 1000 ms later. webView is
     * checked again inside the runnable because it may be gone by the time the delay ends.
     */
    @JavascriptInterface
    public void clearWebCache(Object obj, final CompletionHandler completionHandler) {
        if (activity.webView != null) {
            activity.webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.webView != null) {
                        activity.webView.clearHistory();
                    }
                }
            }, 1000);
        }
        completionHandler.complete(createJsonObject());
    }

    @JavascriptInterface
    public void clearCache(Object obj) {
        // Hands DataCleanManager a directory on external storage named after the app, along with
        // the activity. The overload without a handler sends no reply.
        DataCleanManager.cleanApplicationData(activity, Environment.getExternalStorageDirectory() + "/" + AppUtils.getAppName());
    }

    @JavascriptInterface
    public void clearCache(Object obj, final CompletionHandler completionHandler) {
        DataCleanManager.cleanApplicationData(activity, Environment.getExternalStorageDirectory() + "/" + AppUtils.getAppName());
        // Same cleanup as the single-argument overload, followed by an immediate success reply.
        completionHandler.complete(createJsonObject());
    }

    @JavascriptInterface
    public void version(Object obj, final CompletionHandler completionHandler) {
        JsonObject jsonObject = createJsonObject();
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        // Reads the stored dist version from the "distInfo" preferences.
        int distVersionCode = AppSPManager.getValue("distInfo", Integer.class, "VersionCode");
        int localDistVersion = CommonConstants.localDistVersion;
        // Reports the larger of the stored and the bundled dist version. Example: stored 12 and
        // bundled 10 give 12, while stored 0 and bundled 10 give 10.
        jsonObject.addProperty("distVersionCode", distVersionCode > localDistVersion ? distVersionCode : localDistVersion);
        jsonObject.addProperty("name", AppUtils.getAppName());
        completionHandler.complete(jsonObject);
    }

    /**
     * Builds the same payload as the handler overload but returns it synchronously, as a JSON
     * string, to the JavaScript caller.
     */
    @JavascriptInterface
    public String version(Object obj) {
        JsonObject jsonObject = createJsonObject();
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        int distVersionCode = AppSPManager.getValue("distInfo", Integer.class, "VersionCode");
        int localDistVersion = CommonConstants.localDistVersion;
        jsonObject.addProperty("distVersionCode", distVersionCode > localDistVersion ? distVersionCode : localDistVersion);
        jsonObject.addProperty("name", AppUtils.getAppName());
        return jsonObject.toString();
    }

    /**
     * Overload with no arguments, returning the same JSON string as version(Object).
     */
    @JavascriptInterface
    public String version() {
        JsonObject jsonObject = createJsonObject();
        jsonObject.addProperty("version", AppUtils.getAppVersionName());
        int distVersionCode = AppSPManager.getValue("distInfo", Integer.class, "VersionCode");
        int localDistVersion = CommonConstants.localDistVersion;
        jsonObject.addProperty("distVersionCode", distVersionCode > localDistVersion ? distVersionCode : localDistVersion);
        jsonObject.addProperty("name", AppUtils.getAppName());
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void toast(Object obj) {
        JSONObject jsonParams = (JSONObject) obj;
        try {
            String content = "";
            // When the toast key is missing, an empty long toast is still shown.
            if (jsonParams.has("toast")) {
                content = jsonParams.getString("toast");
            }
            ToastUtils.showLong(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the dialog settings, each with a default: type (0), title, message, button labels,
     * callback and negativeCallback handler names, isOutCancel (false), inputType, tips, hint,
     * defaultText and emptyErrorText. It then builds the dialog through dialogTextShow.
     */
    @JavascriptInterface
    public void alert(Object args) {
        JSONObject object = (JSONObject) args;
        try {
            int type = 0;
            if (object.has("type")) {
                type = object.getInt("type");
            }
            String title = "";
            if (object.has("title")) {
                title = object.getString("title");
            }
            String message = "";
            if (object.has("message")) {
                message = object.getString("message");
            }
            String positiveInfo = "";
            if (object.has("positiveInfo")) {
                positiveInfo = object.getString("positiveInfo");
            }
            String negativeInfo = "";
            if (object.has("negativeInfo")) {
                negativeInfo = object.getString("negativeInfo");
            }
            String positiveCallback = "";
            if (object.has("callback")) {
                positiveCallback = object.getString("callback");
            }
            String negativeCallBack = "";
            if (object.has("negativeCallback")) {
                negativeCallBack = object.getString("negativeCallback");
            }
            boolean isCancelable = false;
            if (object.has("isOutCancel")) {
                isCancelable = object.getBoolean("isOutCancel");
            }
            String inputType = "";
            if (object.has("inputType")) {
                inputType = object.getString("inputType");
            }
            String tips = "";
            if (object.has("tips")) {
                tips = object.getString("tips");
            }
            String hint = "";
            if (object.has("hint")) {
                hint = object.getString("hint");
            }
            String defaultText = "";
            if (object.has("defaultText")) {
                defaultText = object.getString("defaultText");
            }
            String emptyErrorText = "";
            if (object.has("emptyErrorText")) {
                emptyErrorText = object.getString("emptyErrorText");
            }
            dialogTextShow(type, title, message, positiveInfo, negativeInfo, positiveCallback, negativeCallBack, isCancelable, inputType, tips, hint, defaultText, emptyErrorText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Button callbacks are JavaScript handler names called through the webView. Names that are
     * blank or whitespace are skipped, so a button can simply close the dialog. inputType and tips
     * are accepted but never passed to the dialog.
     */
    public void dialogTextShow(final int type, String title, String info, String positive, String negative, final String positiveCallback, final String negativeCallBack, boolean isCancelable, String inputType, String tips, String hint, String defaultText, String emptyErrorText) {
        final PanterDialog dialog = new PanterDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(info);

        // Type 1 shows an input dialog. Its positive button is always set, and the confirmed text
        // is passed to the positive handler as its only argument.
        if (type == 1) {
            dialog.setDialogType(DialogType.INPUT);
            dialog.setPositive(positive);
            dialog.input(hint, defaultText, emptyErrorText, new OnTextInputConfirmListener() {
                @Override
                public void onTextInputConfirmed(String text) {
                    if (!StringUtils.isSpace(positiveCallback)) {
                        activity.webView.callHandler(positiveCallback, new Object[]{text});
                    }
                }
            });
        } else {
            // In the other dialog types the positive button is added only when it has a non-empty
            // label, and its handler is called with no arguments.
            if (!StringUtils.isEmpty(positive)) {
                dialog.setPositive(positive, new OnDialogClickListener() {
                    @Override
                    public void onDialogButtonClicked(PanterDialog dialog) {
                        if (!StringUtils.isSpace(positiveCallback)) {
                            activity.webView.callHandler(positiveCallback, new Object[]{});
                        }
                    }
                });
            }
        }
        // The negative button works the same way in every dialog type. It appears only with a
        // label and calls its handler with no arguments.
        if (!StringUtils.isEmpty(negative)) {
            dialog.setNegative(negative, new OnDialogClickListener() {
                @Override
                public void onDialogButtonClicked(PanterDialog dialog) {
                    if (!StringUtils.isSpace(negativeCallBack)) {
                        activity.webView.callHandler(negativeCallBack, new Object[]{});
                    }
                }
            });
        }
        // Whether a touch outside the dialog cancels it comes from isOutCancel, which is false
        // unless the page sets it.
        dialog.isCancelable(isCancelable);
        dialog.show();

    }

    @JavascriptInterface
    public void loadingShow(Object args) {
        // Shows the host activity's own progress indicator. loadingClose dismisses it, and no
        // reply is sent.
        activity.showProgress();
    }

    @JavascriptInterface
    public void loadingClose(Object args) {
        activity.dismissProgress();
    }

    /**
     * Builds a bottom sheet from menus, an array of {title, callback} objects. Tapping an item
     * calls its JavaScript handler by name. The completion handler is used only for errors.
     */
    @JavascriptInterface
    public void bottomPopup(Object args, final CompletionHandler completionHandler) {
        JSONObject object = (JSONObject) args;
        JSONArray menus = null;
        try {
            if (object.has("menus")) {
                menus = object.getJSONArray("menus");
            }

            final BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();

            final List<BottomMenuItem> bottomMenuItemList = new ArrayList<>();
            for (int i = 0; menus != null && i < menus.length(); i++) {
                final JSONObject menu = menus.getJSONObject(i);
                // Entries without a non-empty callback are skipped. Example: three menus where one
                // has an empty callback give a two-item sheet.
                if (!menu.has("callback") || StringUtils.isEmpty(String.valueOf(menu.getString("callback")))) {
                    continue;
                }

                BottomMenuItem bottomMenuItem = new BottomMenuItem();
                bottomMenuItem.setText(menu.getString("title"));
                // Each listener holds its own menu object, so a tap reads that entry's callback
                // again when it happens.
                bottomMenuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, bottomMenuItem) {
                    @Override
                    public void onClickMenuItem(View v, BottomMenuItem bottomMenuItem) {

                        try {
                            activity.webView.callHandler(menu.getString("callback"), new Object[]{});
                        } catch (JSONException e) {
                            JsonObject errorObj = createErrorJsonObject("callback参数有问题");
                            completionHandler.complete(errorObj);
                            e.printStackTrace();
                        }
                    }
                });
                bottomMenuItemList.add(bottomMenuItem);
            }

            // The fragment is shown on the UI thread. When no usable entry remains, the page gets
            // an error reply instead of an empty sheet.
            if (bottomMenuItemList.size() > 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomMenuFragment.setMenuItems(bottomMenuItemList);
                        bottomMenuFragment.show(activity.getSupportFragmentManager(), "BottomMenuFragment");
                    }
                });
            } else {
                completionHandler.complete(createErrorJsonObject("没有弹出菜单内容项呀！！！！"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void appInfo(Object args, final CompletionHandler completionHandler) {
        JsonObject returnObj = new JsonObject();
        AppInfo appInfo = new AppInfo();
        appInfo.setSys("Android");
        // The app version code is sent as a string, and the dist version is the larger of the
        // stored and bundled values, as in version.
        appInfo.setVersionCode(AppUtils.getAppVersionCode() + "");
        appInfo.setVersionName(AppUtils.getAppVersionName());
        int distVersionCode = AppSPManager.getValue("distInfo", Integer.class, "VersionCode");
        int localDistVersion = CommonConstants.localDistVersion;
        appInfo.setDistVersionCode(distVersionCode > localDistVersion ? distVersionCode : localDistVersion);
        Gson gson = new Gson();
        String objectInfo = gson.toJson(appInfo);
        returnObj.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
        returnObj.addProperty("msg",String.valueOf(JsonCode.SUCCESS.getName()));
        // data holds the AppInfo serialised by Gson as a JSON string, not as a nested object, so
        // the page has to parse it a second time.
        returnObj.addProperty("data", objectInfo);

        completionHandler.complete(returnObj);
    }

    @JavascriptInterface
    public void checkUpdate(Object args) {
        String api = "";
        Map<String, String> header = null;
        boolean showToast = false;
        // A null argument, an empty string, or the text "null" in any of three cases skips
        // parsing. The update check then runs with an empty api, a null header map and no toast.
        if (args != null && !StringUtils.isEmpty(args.toString()) && !StringUtils.equals(args.toString(), "null") && !StringUtils.equals(args.toString(), "NULL") && !StringUtils.equals(args.toString(), "Null") ) {
            try {
                header = new HashMap<String, String>();
                JSONObject jsonParams = (JSONObject) args;
                if (jsonParams.has("api")) {
                    api = jsonParams.getString("api");
                }
                if (jsonParams.has("headerParam")) {
                    JSONArray headers = jsonParams.getJSONArray("headerParam");
                    for (int j = 0; j < headers.length(); j++) {
                        JSONObject headerObj = headers.getJSONObject(j);
                        // headerParam is an array of {name, value} pairs placed into a map. A name
                        // that appears more than once keeps its last value.
                        header.put(headerObj.getString("name"), headerObj.getString("value"));
                    }
                }
                if (jsonParams.has("showToast")) {
                    showToast = jsonParams.getBoolean("showToast");
                }
                activity.checkIsAndroidO(api, header, showToast);

            } catch (JSONException e) {
                e.printStackTrace();
                // Any malformed field drops back to the default check, with an empty api, no
                // headers and no toast.
                activity.checkIsAndroidO("", null, false);
            }
        } else {
            activity.checkIsAndroidO(api, header, showToast);
        }
    }

    @JavascriptInterface
    public void setStorage(Object args, final CompletionHandler completionHandler) {
        JSONObject object = (JSONObject) args;
        try {
            String key = "";
            if (object.has("name")) {
                key = object.getString("name");
            }
            // Both name and key are accepted. If both are present, key wins because it is read
            // second.
            if (object.has("key")) {
                key = object.getString("key");
            }
            String value = "";
            if (object.has("value")) {
                value = object.getString("value");
            }

            // The previous consent value is read before saving. This lets the event below fire
            // only on a change, not on every save.
            String isAgree = AppSPManager.getValue("localInfo", String.class, "isAgreeYS");

            // An empty key or an empty value gives a failure reply, so this method can never store
            // an empty string.
            if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                returnInfo.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                completionHandler.complete(returnInfo);
                return;
            }

            AppSPManager.saveValue("localInfo", key, value);
            // Posts event 100102 with "refresh" only when isAgreeYS changes to "1". Examples:
            // going from nothing or "0" to "1" posts it, and saving "1" again does not.
            if (StringUtils.equals(key, "isAgreeYS") && StringUtils.equals(value, "1") && !StringUtils.equals(isAgree, "1")) {
                EventBusHelper.post(100102, "refresh");
            }
            JsonObject returnInfo = new JsonObject();
            returnInfo.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            returnInfo.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
            completionHandler.complete(returnInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getStorage(Object args, final CompletionHandler completionHandler) {
        JSONObject object = (JSONObject) args;
        try {
            String key = "";
            // Key lookup follows the same rule as setStorage, with key taking priority over name.
            if (object.has("name")) {
                key = object.getString("name");
            }
            if (object.has("key")) {
                key = object.getString("key");
            }

            if (StringUtils.isEmpty(key)) {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("data", "");
                returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                returnInfo.addProperty("msg", String.valueOf(JsonCode.FAIL.getName()));
                completionHandler.complete(returnInfo);
                return;
            }

            // Reads from the same "localInfo" preferences that setStorage writes, and returns the
            // value as data with a success code.
            String value = AppSPManager.getValue("localInfo", String.class, key);
            JsonObject returnInfo = new JsonObject();
            returnInfo.addProperty("data", value);
            returnInfo.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            returnInfo.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
            completionHandler.complete(returnInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void wxService(Object args, final CompletionHandler completionHandler) {
        JSONObject object = (JSONObject) args;
        try {
            String corpId = "";
            if (object.has("corpId")) {
                corpId = object.getString("corpId");
            }
            String url = "";
            if (object.has("url")) {
                url = object.getString("url");
            }
            // url is required and corpId may be empty. A missing url gives a failure reply before
            // WeChat is contacted.
            if (StringUtils.isEmpty(url)) {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                returnInfo.addProperty("msg", "客服不存在");
                completionHandler.complete(returnInfo);
                return;
            }
            // A WeChat API object is created for each call using the app's WeChat id. If WeChat is
            // not installed, the page gets a failure reply.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, CommonConstants.WEIXIN_APP_ID, true);
            boolean isWxInstalled = api.isWXAppInstalled();
            if (!isWxInstalled) {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                returnInfo.addProperty("msg", "安装微信后咨询客服");
                completionHandler.complete(returnInfo);
                return;
            } else {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = corpId;
                req.url = url;
                api.sendReq(req); // 发起请求
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void wxShare(Object args, final CompletionHandler completionHandler) {
        JSONObject object = (JSONObject) args;
        try {
            // The default scene is a chat session. The page's scene integer is passed to WeChat
            // unchanged.
            int shareType = SendMessageToWX.Req.WXSceneSession; //0是微信好友分享，1是朋友圈分享
            if (object.has("scene")) {
                shareType = object.getInt("scene");
            }

            String logo = "";
            if (object.has("imgUrl")) {
                logo = object.getString("imgUrl");
            }

            String url = "";
            if (object.has("url")) {
                url = object.getString("url");
            }

            String title = "";
            if (object.has("title")) {
                title = object.getString("title");
            }
            String description = "";
            if (object.has("description")) {
                description = object.getString("description");
            }
            // At least one of url and imgUrl is required. A url makes a web-page share, and imgUrl
            // alone makes an image share.
            if (StringUtils.isEmpty(url) && StringUtils.isEmpty(logo)) {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                returnInfo.addProperty("msg", "参数不合法");
                completionHandler.complete(returnInfo);
                return;
            }

            IWXAPI api = WXAPIFactory.createWXAPI(activity, CommonConstants.WEIXIN_APP_ID, true);
            boolean isWxInstalled = api.isWXAppInstalled();
            if (!isWxInstalled) {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                returnInfo.addProperty("msg", "安装微信后分享");
                completionHandler.complete(returnInfo);
                return;
            } else {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.scene = shareType;
                WXMediaMessage msg = new WXMediaMessage();
                req.message = msg;
                // Web-page share: title and description are attached, and the thumbnail comes from
                // imgUrl, either a base64 data URI or a URL or file path.
                if (!StringUtils.isEmpty(url)) {
                    msg.description = description;
                    msg.title = title;
                    // Only the png, *, jpg, jpeg and webp data-URI prefixes are recognised.
                    // split(",")[1] takes the base64 payload after the first comma.
                    if (!StringUtils.isEmpty(logo) && (logo.startsWith("data:image/png;base64,") || logo.startsWith("data:image/*;base64,") || logo.startsWith("data:image/jpg;base64,") || logo.startsWith("data:image/jpeg;base64,") || logo.startsWith("data:image/webp;base64,"))) {
                        byte[] thumrawBitmapArray = Base64.decode(logo.split(",")[1], Base64.DEFAULT);
                        msg.thumbData = thumbData(thumrawBitmapArray);//base64数据
                    } else {
                        msg.thumbData = thumbData(toByteArray(logo));
                    }
                    // 初始化一个WXWebpageObject对象，填写url
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    msg.mediaObject = webpage;

                } else if (!StringUtils.isEmpty(logo) && (logo.startsWith("data:image/png;base64,") || logo.startsWith("data:image/*;base64,") || logo.startsWith("data:image/jpg;base64,") || logo.startsWith("data:image/jpeg;base64,") || logo.startsWith("data:image/webp;base64,"))) {
                    byte[] thumrawBitmapArray = Base64.decode(logo.split(",")[1], Base64.DEFAULT);
                    msg.thumbData = thumbData(thumrawBitmapArray);//base64数据
                    byte[] decodedString = Base64.decode(logo.split(",")[1], Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    WXImageObject imageObject = new WXImageObject(decodedByte);
                    msg.mediaObject = imageObject;
                } else {
                    // With no url, imgUrl is loaded as a URL or file path. If loading gives null,
                    // the page gets a failure reply before a bitmap is decoded.
                    msg.thumbData = thumbData(toByteArray(logo));
                    byte[] data = toByteArray(logo);
                    if (data == null) {
                        completionHandler.complete(createErrorJsonObject("分享失败"));
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    WXImageObject imageObject = new WXImageObject(bitmap);
                    msg.mediaObject = imageObject;
                }

                // sendReq only hands the request to WeChat. The page hears back only when that
                // hand-off fails.
                boolean isSend = api.sendReq(req); // 发送请求

                if (!isSend) {
                    JsonObject returnInfo = new JsonObject();
                    returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                    returnInfo.addProperty("msg", "分享失败");
                    completionHandler.complete(returnInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void jumpMini(Object args, final CompletionHandler completionHandler) {
        JSONObject object = (JSONObject) args;

        try {
            String appID = "";
            if (object.has("appId")) {
                appID = object.getString("appId");
            }
            String path = "";
            if (object.has("path")) {
                path = object.getString("path");
            }

            // appId is the mini program's user name and is required. path is optional.
            if (StringUtils.isEmpty(appID)) {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                returnInfo.addProperty("msg", "参数不合法");
                completionHandler.complete(returnInfo);
                return;
            }

            IWXAPI api = WXAPIFactory.createWXAPI(activity, CommonConstants.WEIXIN_APP_ID, true);
            boolean isWxInstalled = api.isWXAppInstalled();
            if (!isWxInstalled) {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                returnInfo.addProperty("msg", "安装微信后跳转");
                completionHandler.complete(returnInfo);
                return;
            } else {
                WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
                launchMiniProgramReq.userName = appID;  // 填小程序原始id
                launchMiniProgramReq.path = path;                  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                // Always opens the released build of the mini program.
                launchMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

                // Replies with success or failure depending on whether WeChat accepted the launch
                // request.
                boolean isHappen = api.sendReq(launchMiniProgramReq);
                if (!isHappen) {
                    JsonObject returnInfo = new JsonObject();
                    returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                    returnInfo.addProperty("msg", "跳转失败");
                    completionHandler.complete(returnInfo);
                } else {
                    JsonObject returnInfo = new JsonObject();
                    returnInfo.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                    returnInfo.addProperty("msg", "跳转成功");
                    completionHandler.complete(returnInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image, scales it to at most 32768 pixels, and re-encodes it as JPEG 85. The
     * scaled bitmap is recycled once it has been encoded.
     */
    private static byte[] thumbData(byte[] image) {
        return toByteArray(thumb(image), true);
    }

    private static Bitmap thumb(Bitmap source) {
        if (source != null) {
            float srcSize = source.getWidth() * source.getHeight() * 1f; // 源图大小
            // scale = ceil(sqrt(pixels / 32768)). Example: 1080×1920 = 2073600 pixels gives
            // sqrt(63.28) ≈ 7.96, so scale 8 and a 135×240 thumbnail of 32400 pixels. Small images
            // get scale 1.
            int scale = (int) Math.ceil(Math.sqrt(srcSize / 32768)); // 缩略图不能大于32K，所以计算压缩比
            int width = source.getWidth() / scale;
            int height = source.getHeight() / scale;
            return Bitmap.createScaledBitmap(source, width, height, true);
        }
        return null;
    }

    private static Bitmap thumb(byte[] image) {
        if (image != null) {
            Bitmap source = BitmapFactory.decodeByteArray(image, 0, image.length);
            Bitmap thumb = thumb(source);
            // The source is recycled only when a new bitmap was made. If the same object came
            // back, it is recycled later by toByteArray instead.
            if (thumb != source) {
                source.recycle();
            }
            return thumb;
        }
        return null;
    }

    /**
     * Encodes as JPEG at quality 85 and gives null for a null bitmap. With needRecycle set, the
     * bitmap must not be used afterwards.
     */
    public static byte[] toByteArray(final Bitmap bitmap, boolean needRecycle) {
        byte[] result = null;
        if (bitmap != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
            result = output.toByteArray();
            if (needRecycle) {
                bitmap.recycle();
            }
        }
        return result;
    }

    public static byte[] toByteArray(final String imageUri) {
        try {
            // A string with a URI scheme is opened as a java.net.URL, and anything else as a file
            // path. Any failure, such as a missing file or a scheme with no URL handler, gives
            // null.
            if (Uri.parse(imageUri).getScheme() != null) {
                return toByteArray(new URL(imageUri).openStream());
            } else {
                return toByteArray(new FileInputStream(imageUri));
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the stream one byte at a time and always closes it in finally, even after a failure.
     * A read error gives null.
     */
    public static byte[] toByteArray(InputStream input) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int b;
            while ((b = input.read()) != -1) {
                output.write(b);
            }
            byte[] result = output.toByteArray();
            output.close();
            return result;
        } catch (Exception e) {
            // read failure yields null
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static Bitmap stringtoBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Accepts either a recognised data URI, whose part after the first comma is decoded,
            // or bare base64. Bad base64 or undecodable bytes leave the result null.
            if (!StringUtils.isEmpty(string) && (string.startsWith("data:image/png;base64,") || string.startsWith("data:image/*;base64,") || string.startsWith("data:image/jpg;base64,") || string.startsWith("data:image/jpeg;base64,") || string.startsWith("data:image/webp;base64,"))) {
                bitmapArray = Base64.decode(string.split(",")[1], Base64.DEFAULT);
            } else {
                bitmapArray = Base64.decode(string, Base64.DEFAULT);
            }
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * url 编码工具
     */
    public static String URLEncoded(String value) {
        // Gives "" for null or empty input and on any encoding error. Otherwise it form-encodes as
        // UTF-8, so "a b&c" becomes "a+b%26c".
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String encoded = "";
        try {
            // Converts the value to bytes with the platform default charset and decodes them as
            // UTF-8. The text only changes when the default charset is not UTF-8.
            encoded += (new String(value.getBytes(), "UTF-8"));
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            encoded = "";
        }
        return encoded;
    }


    /**
     * A non-empty amount string is required. The request chain runs on Retrofit's async callbacks,
     * and the page is answered only on failures.
     */
    @JavascriptInterface
    public void payAmount(Object args, final CompletionHandler completionHandler) {
        JSONObject object = (JSONObject) args;
        try {
            String amount = "";
            if (object.has("amount")) {
                amount = object.getString("amount");
            }

            if (!StringUtils.isEmpty(amount)) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("amount", amount);


                // First request: sends {"amount": amount} to getPayParam on the unauthenticated
                // client for CommonConstants.WEB_URL.
                BaseApi request = CommonRetrofiUtils.getNoAuthRetrofit(CommonConstants.WEB_URL)
                        .create(BaseApi.class);

                Call<PayData> paramsCall = request.getPayParam(jsonObject);

                paramsCall.enqueue(new Callback<PayData>() {

                    @Override
                    public void onResponse(Call<PayData> call, Response<PayData> response) {

                        // Continues only when the HTTP body exists, its code is 200, and both
                        // nested data levels are present. Any other case replies with the HTTP
                        // status message.
                        if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().getData() != null && response.body().getCode() == 200) {
                            String receiveContent = new Gson().toJson(response.body().getData().getData()).toString();
                            // Second request: the inner data object from the first response is
                            // submitted as a form to a fixed order-creation endpoint.
                            CommonRetrofiUtils.getNoAuthRetrofit(CommonConstants.WEB_URL)
                                    .create(BaseApi.class)
                                    .submitForm("https://smp-uat01.sand.com.cn/gw/web/order/create", response.body().getData().getData())
                                    .enqueue(new Callback<ResultData>() {
                                        @Override
                                        public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                                            LogUtils.e("调用了", response);
                                            // Only a missing response or body is reported. A
                                            // successful submission sends the page no reply.
                                            if (response == null || response.body() == null) {
                                                JsonObject returnInfo = new JsonObject();
                                                returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                                returnInfo.addProperty("msg", response.message());
                                                completionHandler.complete(returnInfo);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResultData> call, Throwable t) {
                                            JsonObject returnInfo = new JsonObject();
                                            returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                                            returnInfo.addProperty("msg", t.getMessage());
                                            completionHandler.complete(returnInfo);
                                        }
                                    });
                        } else {
                            JsonObject returnInfo = new JsonObject();
                            returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                            returnInfo.addProperty("msg", response.message());
                            completionHandler.complete(returnInfo);
                        }

                    }

                    @Override
                    public void onFailure(Call<PayData> call, Throwable t) {
                        JsonObject returnInfo = new JsonObject();
                        returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                        returnInfo.addProperty("msg", t.getMessage());
                        completionHandler.complete(returnInfo);
                    }
                });
            } else {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                returnInfo.addProperty("msg", "金额不为空");
                completionHandler.complete(returnInfo);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void exit(Object args) {
        // Kills the app's own process immediately. No cleanup runs and nothing is returned to the
        // page.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @JavascriptInterface
    public void exit(Object args, final CompletionHandler completionHandler) {
        // The handler is never completed, because the process ends before any reply could reach
        // the WebView.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
