// Small replacement for the face-verification SDK's DocConfig (not the real SDK): the document (OCR) screens'
// UI configuration, parsed with fastjson from CustomConfigUtil.docConfig. Colours are "#RRGGBB"/"#AARRGGBB"
// strings, images a base64 string or a file path, dialogs their texts; what is not configured falls back to the
// SDK's own resources.
package com.veldavan.face.ocr.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.veldavan.face.ocr.R;
import com.veldavan.face.utils.CustomConfigUtil;

public class DocConfig {
    public String exitIconBase64, exitIconPath, infoNoticeIconBase64, infoNoticeIconPath,
            cleanIconBase64, cleanIconPath, dialogIdentifyFailExitIconBase64, dialogIdentifyFailExitIconPath,
            dialogIdentifyFailImgBase64, dialogIdentifyFailImgPath, takeRequestImgBase64, takeRequestImgPath,
            takeRequestExitIconBase64, takeRequestExitIconPath, takePhotoIconBase64, takePhotoIconPath,
            takePhotoExitIconBase64, takePhotoExitIconPath, photoRetakeIconBase64, photoRetakeIconPath,
            flashOnIconBase64, flashOnIconPath, flashOffIconBase64, flashOffIconPath,
            photoConfirmIconBase64, photoConfirmIconPath, livenessImgBase64, livenessImgPath,
            livenessLoadingImgBase64, livenessLoadingImgPath, stageDefaultBgBase64, stageDefaultBgPath,
            stageDoneBgBase64, stageDoneBgPath, stageSelectedBgBase64, stageSelectedBgPath,
            frontDefaultImgBase64, frontDefaultImgPath, backDefaultImgBase64, backDefaultImgPath,
            chooseEnterIconBase64, chooseEnterIconPath;
    public String nextBgColor, nextTxtColor, nextDisableBgColor, nextDisableTxtColor,
            stageSelectedTxtColor, stageDefaultTxtColor, stageLineSelectedColor, stageLineDefaultColor,
            infoTipsColor, bottomTipsColor, takeRequestColor, infoCertNameColor,
            infoCertNoColor, infoNoticeTxtColor, infoNoticeBgColor, resultCertNameColor,
            resultCertNoColor, infoHintColor, ocrActionSheetMaskColor, chooseCancelColor,
            chooseTakePhotoColor, chooseFromAlbumColor;
    public CustomConfigUtil.DialogConfig dialogExit, dialogNetworkErr, dialogFailTooMany, dialogNoPermission;

    /** The configured colour, or the colour resource resId when none (or no valid one) is configured. */
    public static int color(String configured, Context context, int resId) {
        if (!TextUtils.isEmpty(configured)) {
            try {
                return Color.parseColor(configured);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return context.getResources().getColor(resId);
    }

    /** The configured dialog texts, each missing one taken from the string resource given for it. */
    public static CustomConfigUtil.DialogConfig dialog(CustomConfigUtil.DialogConfig configured, Context context,
                                                        int title, int message, int confirm, int cancel) {
        CustomConfigUtil.DialogConfig given = configured != null ? configured : new CustomConfigUtil.DialogConfig();
        CustomConfigUtil.DialogConfig c = new CustomConfigUtil.DialogConfig();
        c.title = TextUtils.isEmpty(given.title) ? context.getString(title) : given.title;
        c.message = TextUtils.isEmpty(given.message) ? context.getString(message) : given.message;
        c.confirmText = TextUtils.isEmpty(given.confirmText) ? context.getString(confirm) : given.confirmText;
        c.cancelText = TextUtils.isEmpty(given.cancelText) && cancel != 0 ? context.getString(cancel) : given.cancelText;
        return c;
    }

    public CustomConfigUtil.DialogConfig getDialogExitConfig(Context context) {
        return dialog(dialogExit, context, R.string.dtf_ocr_exit_title, R.string.dtf_ocr_exit_tip_message, R.string.dtf_ocr_exit_sure, R.string.dtf_ocr_exit_cancel);
    }

    public CustomConfigUtil.DialogConfig getDialogNetworkErrConfig(Context context) {
        return dialog(dialogNetworkErr, context, R.string.dtf_message_box_title_network, R.string.dtf_message_box_message_network, R.string.dtf_message_box_btn_retry_ok, R.string.dtf_message_box_btn_exit);
    }

    public CustomConfigUtil.DialogConfig getDialogFailTooManyConfig(Context context) {
        return dialog(dialogFailTooMany, context, R.string.dtf_ocr_idcard_identity_error, R.string.dtf_ocr_identity_too_many_try, R.string.dtf_message_box_btn_i_know, 0);
    }

    public CustomConfigUtil.DialogConfig getDialogNoPermissionConfig(Context context) {
        return dialog(dialogNoPermission, context, R.string.dtf_permission_title, R.string.dtf_ocr_camera_permission_not_granted, R.string.dtf_permission_setting, R.string.dtf_ocr_exit_cancel);
    }

    public int getNextBgColor(Context context, int resId) {
        return color(nextBgColor, context, resId);
    }

    public int getNextTxtColor(Context context, int resId) {
        return color(nextTxtColor, context, resId);
    }

    public int getNextDisableBgColor(Context context, int resId) {
        return color(nextDisableBgColor, context, resId);
    }

    public int getNextDisableTxtColor(Context context, int resId) {
        return color(nextDisableTxtColor, context, resId);
    }

    public int getStageSelectedTxtColor(Context context, int resId) {
        return color(stageSelectedTxtColor, context, resId);
    }

    public int getStageDefaultTxtColor(Context context, int resId) {
        return color(stageDefaultTxtColor, context, resId);
    }

    public int getStageLineSelectedColor(Context context, int resId) {
        return color(stageLineSelectedColor, context, resId);
    }

    public int getStageLineDefaultColor(Context context, int resId) {
        return color(stageLineDefaultColor, context, resId);
    }

    public int getInfoTipsColor(Context context, int resId) {
        return color(infoTipsColor, context, resId);
    }

    public int getBottomTipsColor(Context context, int resId) {
        return color(bottomTipsColor, context, resId);
    }

    public int getTakeRequestColor(Context context, int resId) {
        return color(takeRequestColor, context, resId);
    }

    public int getInfoCertNameColor(Context context, int resId) {
        return color(infoCertNameColor, context, resId);
    }

    public int getInfoCertNoColor(Context context, int resId) {
        return color(infoCertNoColor, context, resId);
    }

    public int getInfoNoticeTxtColor(Context context, int resId) {
        return color(infoNoticeTxtColor, context, resId);
    }

    public int getInfoNoticeBgColor(Context context, int resId) {
        return color(infoNoticeBgColor, context, resId);
    }

    public int getResultCertNameColor(Context context, int resId) {
        return color(resultCertNameColor, context, resId);
    }

    public int getResultCertNoColor(Context context, int resId) {
        return color(resultCertNoColor, context, resId);
    }

    public int getInfoHintColor(Context context, int resId) {
        return color(infoHintColor, context, resId);
    }

    public int getOcrActionSheetMaskColor(Context context, int resId) {
        return color(ocrActionSheetMaskColor, context, resId);
    }

    public int getChooseCancelColor(Context context, int resId) {
        return color(chooseCancelColor, context, resId);
    }

    public int getChooseTakePhotoColor(Context context, int resId) {
        return color(chooseTakePhotoColor, context, resId);
    }

    public int getChooseFromAlbumColor(Context context, int resId) {
        return color(chooseFromAlbumColor, context, resId);
    }

    public String getExitIconBase64() {
        return exitIconBase64;
    }

    public String getExitIconPath() {
        return exitIconPath;
    }

    public String getInfoNoticeIconBase64() {
        return infoNoticeIconBase64;
    }

    public String getInfoNoticeIconPath() {
        return infoNoticeIconPath;
    }

    public String getCleanIconBase64() {
        return cleanIconBase64;
    }

    public String getCleanIconPath() {
        return cleanIconPath;
    }

    public String getDialogIdentifyFailExitIconBase64() {
        return dialogIdentifyFailExitIconBase64;
    }

    public String getDialogIdentifyFailExitIconPath() {
        return dialogIdentifyFailExitIconPath;
    }

    public String getDialogIdentifyFailImgBase64() {
        return dialogIdentifyFailImgBase64;
    }

    public String getDialogIdentifyFailImgPath() {
        return dialogIdentifyFailImgPath;
    }

    public String getTakeRequestImgBase64() {
        return takeRequestImgBase64;
    }

    public String getTakeRequestImgPath() {
        return takeRequestImgPath;
    }

    public String getTakeRequestExitIconBase64() {
        return takeRequestExitIconBase64;
    }

    public String getTakeRequestExitIconPath() {
        return takeRequestExitIconPath;
    }

    public String getTakePhotoIconBase64() {
        return takePhotoIconBase64;
    }

    public String getTakePhotoIconPath() {
        return takePhotoIconPath;
    }

    public String getTakePhotoExitIconBase64() {
        return takePhotoExitIconBase64;
    }

    public String getTakePhotoExitIconPath() {
        return takePhotoExitIconPath;
    }

    public String getPhotoRetakeIconBase64() {
        return photoRetakeIconBase64;
    }

    public String getPhotoRetakeIconPath() {
        return photoRetakeIconPath;
    }

    public String getFlashOnIconBase64() {
        return flashOnIconBase64;
    }

    public String getFlashOnIconPath() {
        return flashOnIconPath;
    }

    public String getFlashOffIconBase64() {
        return flashOffIconBase64;
    }

    public String getFlashOffIconPath() {
        return flashOffIconPath;
    }

    public String getPhotoConfirmIconBase64() {
        return photoConfirmIconBase64;
    }

    public String getPhotoConfirmIconPath() {
        return photoConfirmIconPath;
    }

    public String getLivenessImgBase64() {
        return livenessImgBase64;
    }

    public String getLivenessImgPath() {
        return livenessImgPath;
    }

    public String getLivenessLoadingImgBase64() {
        return livenessLoadingImgBase64;
    }

    public String getLivenessLoadingImgPath() {
        return livenessLoadingImgPath;
    }

    public String getStageDefaultBgBase64() {
        return stageDefaultBgBase64;
    }

    public String getStageDefaultBgPath() {
        return stageDefaultBgPath;
    }

    public String getStageDoneBgBase64() {
        return stageDoneBgBase64;
    }

    public String getStageDoneBgPath() {
        return stageDoneBgPath;
    }

    public String getStageSelectedBgBase64() {
        return stageSelectedBgBase64;
    }

    public String getStageSelectedBgPath() {
        return stageSelectedBgPath;
    }

    public String getFrontDefaultImgBase64() {
        return frontDefaultImgBase64;
    }

    public String getFrontDefaultImgPath() {
        return frontDefaultImgPath;
    }

    public String getBackDefaultImgBase64() {
        return backDefaultImgBase64;
    }

    public String getBackDefaultImgPath() {
        return backDefaultImgPath;
    }

    public String getChooseEnterIconBase64() {
        return chooseEnterIconBase64;
    }

    public String getChooseEnterIconPath() {
        return chooseEnterIconPath;
    }
}
