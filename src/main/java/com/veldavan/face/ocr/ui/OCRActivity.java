/*
 * Hosts the document OCR flow and bridges Android callbacks to an OCRPresenter. onCreate wires the
 * presenter to this activity and a new OCRTakePhotoPresenter, initializes the facade's result
 * listener, then installs the content fragment, custom or default, which becomes the presenter's
 * UI callback before onVerifyBegin fires. Photos arrive from the camera, cropped from the
 * take-photo presenter's bitmap, or from the system gallery via an ACTION_PICK result, and both
 * reach onPhotoTakeCompleted. Back presses, permission results and returns from settings go to the
 * presenter or UI callback; onDestroy clears pending messages, logs the session time and releases
 * the custom config.
 */
package com.veldavan.face.ocr.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.veldavan.face.api.IDTBaseOCRUICallBack;
import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ocr.OCRConst;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.api.IDTOCRContentFragment;
import com.veldavan.face.ocr.ui.Fragment.OCRContentFragment;
import com.veldavan.face.ocr.ui.Fragment.OCRTakePhotoPresenter;
import com.veldavan.face.ocr.verify.DTFOcrFacade;
import com.veldavan.face.ui.FaceBaseActivity;
import com.veldavan.face.utils.MiscUtil;
import com.veldavan.face.verify.IOcrResultCallback;

import java.io.FileDescriptor;
import java.util.List;

import ocrverify.OCRPresenter;

public class OCRActivity extends FaceBaseActivity  {

    public final OCRPresenter ocrPresenter = new OCRPresenter();

    /**
     * 0xbc is 188; onActivityResult uses it to recognize the gallery pick started by choosePhoto.
     */
    public static final int CHOOSE_REQUEST = 0xbc;
    /**
     * While true, the next window-focus gain re-checks permissions, after which it is cleared.
     */
    public boolean fromSettings = false;

    public Fragment ocrContentFragment;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back navigation is entirely up to the UI callback;
        // without one, back does nothing.
        IDTBaseOCRUICallBack uiCallBack = ocrPresenter.uiCallBack;
        if (uiCallBack != null) {
            uiCallBack.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        hasKeyboard = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dtf_activity_ocr);
        ocrPresenter.activity = this;
        ocrPresenter.takePhotoPresenter = new OCRTakePhotoPresenter();
        IOcrResultCallback ocrListener = DTFOcrFacade.ocrListener;
        if (ocrListener != null) {
            ocrListener.init();
        }
        //content
        Fragment ocrFragment = getOCRContentFragment();
        // Only a fragment implementing IDTOCRContentFragment is wired as uiCallBack with the
        // presenter's OCR callback listener; otherwise uiCallBack is not assigned here.
        if (ocrFragment != null && ocrFragment instanceof IDTOCRContentFragment) {
            IDTOCRContentFragment idtOcrFragment = (IDTOCRContentFragment) ocrFragment;
            // Keeps the first content fragment; later calls do not replace it.
            if (ocrContentFragment == null) {
                ocrContentFragment = ocrFragment;
            }
            ocrPresenter.uiCallBack = idtOcrFragment;
            ocrPresenter.uiCallBack.setOCRCallback(ocrPresenter.ocrCallbackListener);
        }
        IDTBaseOCRUICallBack uiCallBack = ocrPresenter.uiCallBack;
        if (uiCallBack != null) {
            uiCallBack.onVerifyBegin();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ocrPresenter.handler.removeCallbacks(null);
        // Drops pending messages with what 0 so they cannot reach the presenter after the activity
        // is gone.
        ocrPresenter.handler.removeMessages(0);
        // Milliseconds since the presenter's startTime; for example startTime 1000 and now 4500
        // records "3500".
        String costTime = Long.toString(System.currentTimeMillis() - ocrPresenter.startTime);
        RecordService.getInstance().recordEvent(2, "destroyOCRActivity", "cost", costTime);
        OCRCustomConfigUtil.getInstance().release();
    }

    /**
     * 拍摄
     *
     * @param bitmap
     * @param source
     */
    public void onPhotoTakeCompleted(Bitmap bitmap, RectF rectF, String source) {
        if (ocrPresenter.uiCallBack != null) {
            // Camera shots store the take-photo presenter's bitmap cropped to rectF, not the
            // bitmap argument; gallery picks store the bitmap as given; any other source is
            // logged, with "NULL" for empty, and photoBitmap stays unchanged, yet the UI callback
            // is still notified.
            if (OCRConst.SOURCE_CAMERA.equals(source)) {
                //相机
                Bitmap customCameraBitmap = ocrPresenter.takePhotoPresenter.getBitmapTaken();
                ocrPresenter.photoBitmap = MiscUtil.cropBitmap(customCameraBitmap, rectF);
            } else if (OCRConst.SOURCE_PHOTO.equals(source)) {
                //系统相册
                ocrPresenter.photoBitmap = bitmap;
            } else {
                RecordService.getInstance().recordEvent(4, "ocrSourceError", "source", TextUtils.isEmpty(source) ? "NULL" : source);
            }
            ocrPresenter.uiCallBack.onPhotoTakenCompleted(bitmap, rectF, source);
        }
    }


    public void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_REQUEST);
    }

    public void fixImmersiveStyle() {
        View container = findViewById(R.id.ocr_container);
        if (container != null) {
            // Pushes the container down by the status bar height so content is not drawn under it.
            container.setPadding(0, DisplayUtil.getStatusBarHeightPx(this), 0, 0);
        }
    }

    public Fragment getOCRContentFragment() {
        Fragment fragment = null;
        int contentId = R.id.fl_ocr_content_container;
        Class<? extends Fragment> contentClass = OCRCustomConfigUtil.getInstance().getOcrContentFragment();
        //自定义content
        if (contentClass != null && !Fragment.class.isAssignableFrom(contentClass)) {
            // A configured class that is not a Fragment subclass is discarded here, so
            // OCRContentFragment is used instead.
            contentClass = null;
        }
        if (contentClass == null) {
            contentClass = OCRContentFragment.class;
        }
        try {
            // The tag combines the activity's simple name, the container id and the class, so a
            // fragment already added for the same class is found and reattached instead of being
            // created again.
            String tag = getClass().getSimpleName() + ":" + contentId + ":" + contentClass;
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.attach(fragment);
            } else {
                fragment = contentClass.newInstance();
                // A class that is a Fragment but not an IDTOCRContentFragment is never added; the
                // flow exits with Z7001 and onCreate then skips wiring it.
                if (fragment instanceof IDTOCRContentFragment) {
                    transaction.replace(contentId, fragment, tag);
                } else {
                    //非法的fragment classname
                    RecordService.getInstance().recordEvent(4, "invalidOCRContentFragment",
                            "errMsg", fragment.getClass().getName());
                    invalidFragmentExit();

                }
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // Failures such as a class without an accessible no-argument constructor are logged
            // with the stack trace and end the flow with Z7001.
            RecordService.getInstance().recordEvent(2, "OCRContentFragmentInit",
                    "msg", RecordService.getStackTraceString(e));
            invalidFragmentExit();
        }
        return fragment;
    }

    public void invalidFragmentExit() {
        ocrPresenter.exitWithCode("Z7001");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == CHOOSE_REQUEST && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
                            .openFileDescriptor(uri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    // 将图片转为bitmap
                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();
                    // decodeFileDescriptor returns null for undecodable content, and that null is
                    // passed on; rectF is null because a gallery image has no crop frame.
                    onPhotoTakeCompleted(bitmap, null, OCRConst.SOURCE_PHOTO);
                } catch (Exception e) {
                    // An unreadable URI is only recorded, and no photo callback is made.
                    RecordService.getInstance().recordException(e);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsEnd(List<String> grantedList) {
        super.onRequestPermissionsEnd(grantedList);
        ocrPresenter.handlePermissions(grantedList);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain after returning from settings counts; the presenter is told
        // only when the permission check succeeds, and the flag is cleared either way.
        if (fromSettings && hasFocus) {
            boolean result = checkAndRequestPermissions();
            if (result) {
                ocrPresenter.onSettingsReturned();
            }
            fromSettings = false;
        }
    }

}
