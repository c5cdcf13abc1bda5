// Small replacement for the face-verification SDK's IDTUIListener (not the real SDK): the host's UI customisation.
package com.veldavan.face.api;

public interface IDTUIListener {
    /** Whether the close button of the scan page stays on the left. */
    boolean onIsPageScanCloseImageLeft();

    /** Drawable resource of the scan page's close button, 0 for the SDK's own. */
    int onPageScanCloseImage();
}
