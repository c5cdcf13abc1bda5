// Small replacement for the face-verification SDK's OCRInfo (not the real SDK): the identity read from the card.
package com.veldavan.face.network.model;

public class OCRInfo {
    public String certName;
    public String certNo;
}
