// Small replacement for the face-verification SDK's IDTBaseOCRUICallBack (not the real SDK): what the OCR screen tells
// its content, and the callback through which the content drives the screen.
package com.veldavan.face.api;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.veldavan.face.network.model.OCRInfo;

public interface IDTBaseOCRUICallBack {
    void onBackPressed();

    void onVerifyBegin();

    /** A card photo arrived: source is OCRConst.SOURCE_CAMERA or SOURCE_PHOTO. */
    void onPhotoTakenCompleted(Bitmap bitmap, RectF rect, String source);

    void setOCRCallback(OCRCallback callback);

    /** The screen's side: what the content asks of it. */
    interface OCRCallback {
        /** Take the card photo with the camera. */
        void onTakePhoto();

        /** Pick the card photo from the album. */
        void onChoosePhoto();

        /** The user confirmed the identity read from the card. */
        void onCompleted(OCRInfo info);

        /** Leave the screen with this code. */
        void onExit(String code);
    }
}
