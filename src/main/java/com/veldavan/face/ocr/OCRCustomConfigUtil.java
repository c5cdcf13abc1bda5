/*
 * Central access point for document-OCR UI customization: a lazily created singleton holds the
 * custom content and take-photo fragment classes, while static members parse and cache a DocConfig
 * from CustomConfigUtil.docConfig. Each icon and image getter passes a base64/path pair from that
 * DocConfig to CustomConfigUtil.getCustomUIBitmap, and the Drawable variants wrap the result
 * through getCustomDrawable using the ToygerConfig context's resources. getDocDialogConfig maps
 * error codes to dialog settings from the same DocConfig. release clears the fragment classes and
 * the cached config, so the next getDocConfig call parses again.
 */
package com.veldavan.face.ocr;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.JSON;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ocr.ui.custom.DocConfig;
import com.veldavan.face.utils.CustomConfigUtil;

public class OCRCustomConfigUtil {

    /**
     * Created on the first getInstance call; release leaves this instance in place and only
     * empties its fields.
     */
    public static OCRCustomConfigUtil ocrCustomConfig;

    public static DocConfig docConfig;

    public Class<? extends Fragment> ocrContentFragment;

    public Class<? extends Fragment> ocrTakePhotoFragment;

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static OCRCustomConfigUtil getInstance() {
        if (ocrCustomConfig == null) {
            synchronized (OCRCustomConfigUtil.class) {
                if (ocrCustomConfig == null) {
                    ocrCustomConfig = new OCRCustomConfigUtil();
                }
            }
        }
        return ocrCustomConfig;
    }

    /**
     * Although an instance method, it also resets the static docConfig and hasParsed, so
     * customization from a previous session is not reused.
     */
    public void release() {
        ocrContentFragment = null;
        ocrTakePhotoFragment = null;
        docConfig = null;
        hasParsed = false;
    }

    /**
     * Set once parsing has been attempted, even when it produced null; cleared only by release.
     */
    public static boolean hasParsed = false;

    /**
     * Parses once per hasParsed cycle; when the conversion yields null, a default DocConfig is
     * created and kept, so the result here is a default object rather than null.
     */
    public static DocConfig getDocConfig() {
        if (!hasParsed) {
            synchronized (OCRCustomConfigUtil.class) {
                // Converts the custom configuration held by CustomConfigUtil into a DocConfig with
                // fastjson's JSON.toJavaObject.
                docConfig = JSON.toJavaObject(CustomConfigUtil.docConfig, DocConfig.class);
                hasParsed = true;
            }
        }
        if (docConfig == null) {
            docConfig = new DocConfig();
        }
        return docConfig;
    }

    /**
     * Unmatched codes, including null, fall through to the freshly built default DialogConfig; for
     * example "Z1028" returns the network-error config and "Z9999" the default.
     */
    public static CustomConfigUtil.DialogConfig getDocDialogConfig(Context context, String errCode) {
        CustomConfigUtil.DialogConfig dialogConfig = new CustomConfigUtil.DialogConfig();
        //网络问题
        if ("Z1042".equals(errCode) || "Z1028".equals(errCode)) {
            dialogConfig = getDocConfig().getDialogNetworkErrConfig(context);
        } else if ("Z1008".equals(errCode)) {
            dialogConfig = getDocConfig().getDialogExitConfig(context);
        } else if ("Z6001".equals(errCode)) {
            dialogConfig = getDocConfig().getDialogFailTooManyConfig(context);
        } else if ("Z1019".equals(errCode)) {
            dialogConfig = getDocConfig().getDialogNoPermissionConfig(context);
        }
        return dialogConfig;
    }

    /**
     * activity退出
     *
     * @return
     */
    public static Bitmap getOCRInfoExitIcon() {
        // Bitmap getters like this one return whatever getCustomUIBitmap gives for the pair,
        // without wrapping it in a Drawable.
        return CustomConfigUtil.getCustomUIBitmap(getDocConfig().getExitIconBase64(), getDocConfig().getExitIconPath());
    }

    /**
     * 信息确认页选择图片图标
     *
     * @return
     */
    public static Drawable getOCRInfoNoticeIcon() {
        // Needs ToygerConfig's context to be set, because its resources are read before any bitmap
        // is loaded.
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getInfoNoticeIconBase64(), getDocConfig().getInfoNoticeIconPath());
    }

    public static Drawable getOCRInfoCleanIcon() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getCleanIconBase64(), getDocConfig().getCleanIconPath());
    }

    /**
     * 错误提示引导图片（取消）
     *
     * @return
     */
    public static Bitmap getOCRIdentifyFailCloseIcon() {
        return CustomConfigUtil.getCustomUIBitmap(getDocConfig().getDialogIdentifyFailExitIconBase64(), getDocConfig().getDialogIdentifyFailExitIconPath());
    }

    /**
     * 错误提示引导图片
     *
     * @return
     */
    public static Bitmap getOCRIdentifyFailImgBitmap() {
        return CustomConfigUtil.getCustomUIBitmap(getDocConfig().getDialogIdentifyFailImgBase64(), getDocConfig().getDialogIdentifyFailImgPath());
    }

    /**
     * 拍摄请求页引导图片
     *
     * @return
     */
    public static Bitmap getOCRRequireImgBitmap() {
        return CustomConfigUtil.getCustomUIBitmap(getDocConfig().getTakeRequestImgBase64(), getDocConfig().getTakeRequestImgPath());
    }

    /**
     * 拍摄请求页关闭图标
     *
     * @return
     */
    public static Bitmap getOCRRequireCloseIcon() {
        return CustomConfigUtil.getCustomUIBitmap(getDocConfig().getTakeRequestExitIconBase64(), getDocConfig().getTakeRequestExitIconPath());
    }

    /**
     * 拍照图标
     *
     * @return
     */
    public static Drawable getOCRTakePhotoIcon() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getTakePhotoIconBase64(), getDocConfig().getTakePhotoIconPath());
    }

    /**
     * 拍照页关闭图标
     *
     * @return
     */
    public static Drawable getOCRTakePhotoExitIcon() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(),
                getDocConfig().getTakePhotoExitIconBase64(), getDocConfig().getTakePhotoExitIconPath());
    }

    /**
     * 重新拍图标
     *
     * @return
     */
    public static Drawable getOCRRetakeTakeIcon() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getPhotoRetakeIconBase64(), getDocConfig().getPhotoRetakeIconPath());
    }

    /**
     * 闪光灯打开图标
     *
     * @return
     */
    public static Drawable getOCRFlashOnIcon() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getFlashOnIconBase64(), getDocConfig().getFlashOnIconPath());
    }

    /**
     * 闪光灯关闭图标
     *
     * @return
     */
    public static Drawable getOCRFlashOffIcon() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getFlashOffIconBase64(), getDocConfig().getFlashOffIconPath());
    }

    /**
     * 照片完成确认图标
     *
     * @return
     */
    public static Drawable getOCRConfirmIcon() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getPhotoConfirmIconBase64(), getDocConfig().getPhotoConfirmIconPath());
    }

    /**
     * 活体检测引导图
     *
     * @return
     */
    public static Bitmap getLivenessGuideImg() {
        return CustomConfigUtil.getCustomUIBitmap(getDocConfig().getLivenessImgBase64(), getDocConfig().getLivenessImgPath());
    }

    /**
     * 活体检测loading图
     *
     * @return
     */
    public static Bitmap getOCRLivenessLoadingBitmap() {
        return CustomConfigUtil.getCustomUIBitmap(getDocConfig().getLivenessLoadingImgBase64(), getDocConfig().getLivenessLoadingImgPath());
    }

    /**
     * OCR 阶段默认icon
     *
     * @return
     */
    public static Drawable getOCRStageDefault() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getStageDefaultBgBase64(), getDocConfig().getStageDefaultBgPath());
    }

    /**
     * OCR 阶段完成icon
     *
     * @return
     */
    public static Drawable getOCRStageDone() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getStageDoneBgBase64(), getDocConfig().getStageDoneBgPath());
    }

    /**
     * OCR 阶段选择icon
     *
     * @return
     */
    public static Drawable getOCRStageSelected() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getStageSelectedBgBase64(), getDocConfig().getStageSelectedBgPath());
    }

    /**
     * OCR 正面 默认图片
     *
     * @return
     */
    public static Drawable getOCRFrontDefaultBitmap() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getFrontDefaultImgBase64(), getDocConfig().getFrontDefaultImgPath());
    }

    /**
     * OCR 反面 默认图片
     *
     * @return
     */
    public static Drawable getOCRBackDefaultBitmap() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getBackDefaultImgBase64(), getDocConfig().getBackDefaultImgPath());
    }

    /**
     * OCR 选择入口图标
     *
     * @return
     */
    public static Drawable getChooseEnterIconBitmap() {
        return getCustomDrawable(ToygerConfig.getInstance().getContext().getResources(), getDocConfig().getChooseEnterIconBase64(), getDocConfig().getChooseEnterIconPath());
    }

    /**
     * drawable转换
     *
     * @param resources
     * @return
     */

    public static Drawable getCustomDrawable(Resources resources, String base64, String path) {
        // Returns null when no bitmap is resolved from the base64 or path, so every Drawable
        // getter above can return null and callers must handle that.
        Bitmap bitmap;
        Drawable drawable = null;
        bitmap = CustomConfigUtil.getCustomUIBitmap(base64, path);
        if (bitmap != null) {
            drawable = new BitmapDrawable(resources, bitmap);
        }
        return drawable;
    }

    /**
     * Read by OCRActivity when choosing its content fragment; null there means OCRContentFragment
     * is used.
     */
    public Class<? extends Fragment> getOcrContentFragment() {
        return ocrContentFragment;
    }

    public void setOcrContentFragment(Class<? extends Fragment> ocrContentFragment) {
        this.ocrContentFragment = ocrContentFragment;
        // The event is recorded only for a non-null class, logging its fully qualified name;
        // clearing with null records nothing.
        if (ocrContentFragment != null) {
            RecordService.getInstance().recordEvent(2, "customContent", "type", "doc", "msg", "ocrContent", "className", ocrContentFragment.getName());
        }
    }

    public Class<? extends Fragment> getOcrTakePhotoFragment() {
        return ocrTakePhotoFragment;
    }

    public void setOcrTakePhotoFragment(Class<? extends Fragment> ocrTakePhotoFragment) {
        this.ocrTakePhotoFragment = ocrTakePhotoFragment;
        if (ocrTakePhotoFragment != null) {
            // Same rule as setOcrContentFragment, with msg "ocrTakePhoto" to tell the two records
            // apart.
            RecordService.getInstance().recordEvent(2, "customContent", "type", "doc", "msg", "ocrTakePhoto", "className", ocrTakePhotoFragment.getName());
        }
    }

}
