// Small replacement for the face-verification SDK's IOcrResultCallback (not the real SDK): the host's OCR listener.
package com.veldavan.face.verify;

import com.veldavan.face.api.IDTUIListener;

public interface IOcrResultCallback {
    /** Called when the OCR screen starts. */
    void init();

    IDTUIListener getUiCustomListener();
}
