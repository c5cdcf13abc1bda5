// Small replacement for the face-verification SDK's DTFOcrFacade (not the real SDK): holds the host's OCR listener.
package com.veldavan.face.ocr.verify;

import com.veldavan.face.verify.IOcrResultCallback;

public class DTFOcrFacade {
    public static IOcrResultCallback ocrListener;
}
