// Small replacement for the face-verification SDK's Upload config (not the real SDK): what the client uploads.
package com.veldavan.face.config;

public class Upload {
    /** Whether a photo is taken to read the camera's EXIF metadata (PhotinusHelper). */
    public boolean photinusPicture = true;
}
