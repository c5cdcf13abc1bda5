// Small replacement for the face-verification SDK's OCRPresenter (not the real SDK): the OCR screen's state and what
// its content asks of it (camera, album, exit with a code and the result).
package ocrverify;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.veldavan.face.api.IDTBaseOCRUICallBack;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.model.OCRInfo;
import com.veldavan.face.ocr.OCRConst;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.ui.Fragment.OCRTakePhotoPresenter;
import com.veldavan.face.ocr.ui.OCRActivity;
import com.veldavan.face.utils.CustomConfigUtil;

import java.util.List;

public class OCRPresenter {
    /** Request code of the camera photo; its result goes to the content fragment that asked. */
    public static final int TAKE_PHOTO_REQUEST = 0xbd;
    /** Code the screen closes with when the user leaves it. */
    public static final String CODE_USER_EXIT = "Z1008";
    /** Code the screen closes with when the camera permission is missing. */
    public static final String CODE_NO_PERMISSION = "Z1019";

    public OCRActivity activity;
    public OCRTakePhotoPresenter takePhotoPresenter;
    public IDTBaseOCRUICallBack uiCallBack;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final long startTime = System.currentTimeMillis();
    /** The card photo last taken or picked. */
    public Bitmap photoBitmap;
    /** The identity the user confirmed. */
    public OCRInfo ocrInfo;

    public final IDTBaseOCRUICallBack.OCRCallback ocrCallbackListener = new IDTBaseOCRUICallBack.OCRCallback() {
        @Override
        public void onTakePhoto() {
            if (activity.checkAndRequestPermissions()) {
                startCamera();
            }
        }

        @Override
        public void onChoosePhoto() {
            activity.choosePhoto();
        }

        @Override
        public void onCompleted(OCRInfo info) {
            ocrInfo = info;
            exitWithCode(OCRConst.RECOGNIZED_SUCCESS);
        }

        @Override
        public void onExit(String code) {
            exitWithCode(code);
        }
    };

    /** Records the code, hands it (and a confirmed identity) back as the screen's result and closes the screen. */
    public void exitWithCode(String code) {
        RecordService.getInstance().recordEvent(2, "ocrExit", "code", code,
                "cost", String.valueOf(System.currentTimeMillis() - startTime));
        Intent data = new Intent().putExtra("code", code);
        if (ocrInfo != null) {
            data.putExtra("certName", ocrInfo.certName).putExtra("certNo", ocrInfo.certNo);
        }
        activity.setResult(OCRConst.RECOGNIZED_SUCCESS.equals(code) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        activity.finish();
    }

    /** Camera permission answered: take the photo, or offer the app's settings page. */
    public void handlePermissions(List<String> granted) {
        if (granted != null && granted.contains(Manifest.permission.CAMERA)) {
            startCamera();
            return;
        }
        RecordService.getInstance().recordEvent(4, "ocrPermissionDenied", "code", CODE_NO_PERMISSION);
        CustomConfigUtil.DialogConfig config = OCRCustomConfigUtil.getDocDialogConfig(activity, CODE_NO_PERMISSION);
        new AlertDialog.Builder(activity)
                .setTitle(config.title)
                .setMessage(config.message)
                .setPositiveButton(config.confirmText, (dialog, which) -> {
                    activity.fromSettings = true;
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                })
                .setNegativeButton(config.cancelText, null)
                .show();
    }

    /** Back from the settings page with the permission granted. */
    public void onSettingsReturned() {
        startCamera();
    }

    /** Opens the camera app; its photo comes back to the content fragment. */
    public void startCamera() {
        Fragment content = activity.ocrContentFragment;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (content != null && content.isAdded()) {
            content.startActivityForResult(intent, TAKE_PHOTO_REQUEST);
        }
    }
}
