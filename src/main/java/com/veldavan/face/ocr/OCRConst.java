/*
 * Shared string constants for the OCR flow: result and completion keys, the two image source tags
 * that OCRActivity compares against, the success code, and the enum of recognition stages.
 */
package com.veldavan.face.ocr;

public class OCRConst {

    public final static String OCR_CERT_NO_INVALID = "ocr_cert_no_invalid";

    public final static String OCR_CERT_NAME_INVALID = "ocr_cert_name_invalid";

    public final static String OCR_INFO_VALID = "ocr_info_valid";

    public final static String BACK_NOT_COMPLETED = "back_not_completed";

    public final static String FRONT_NOT_COMPLETED = "front_not_completed";

    /**
     * 拍照的图片来源
     */
    public final static String SOURCE_CAMERA = "camera";
    /**
     * 系统相册选择的图片来源
     */
    public final static String SOURCE_PHOTO = "photo";

    public final static String RECOGNIZED_SUCCESS = "1000";

    /**
     * 证件识别阶段
     */
    public enum OCRStage {
        DTFOCRVerifyFront("DTFOCRVerifyFront"),
        DTFOCRVerifyBack("DTFOCRVerifyBack"),
        DTFOCRVerifyTransition("DTFOCRVerifyTransition");

        /**
         * Each stage passes its own identifier here, so this field and toString match Enum.name()
         * for all three values.
         */
        public final String name;

        OCRStage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    }

}
