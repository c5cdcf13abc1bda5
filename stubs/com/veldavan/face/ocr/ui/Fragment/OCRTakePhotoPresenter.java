// Small replacement for the face-verification SDK's OCRTakePhotoPresenter (not the real SDK): holds the photo the
// camera took, which the OCR screen crops to the card.
package com.veldavan.face.ocr.ui.Fragment;

import android.graphics.Bitmap;

public class OCRTakePhotoPresenter {
    public Bitmap bitmapTaken;

    public Bitmap getBitmapTaken() {
        return bitmapTaken;
    }
}
