// Small replacement for the face-verification SDK's OCRContentFragment (not the real SDK): the OCR screen's default
// content. It lays out the screen's widgets (dtf_fragment_ocr_content) and joins them: card front, card back, then the
// identity for the user to fill in and confirm. No recognition service is here, so the identity fields start empty.
package com.veldavan.face.ocr.ui.Fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavan.face.ocr.OCRConst;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.api.IDTOCRContentFragment;
import com.veldavan.face.ocr.ui.OCRActivity;
import com.veldavan.face.ocr.ui.widget.OCRBottomBtnView;
import com.veldavan.face.ocr.ui.widget.OCRGuideStageView;
import com.veldavan.face.ocr.ui.widget.OCRInfoView;
import com.veldavan.face.ocr.ui.widget.OCRPhotoView;
import com.veldavan.face.ocr.ui.widget.OCRTitleView;
import com.veldavan.face.ocr.ui.widget.PhotoSourceChooseOverlay;
import com.veldavan.face.utils.MultiLangUtils;

import ocrverify.OCRPresenter;

public class OCRContentFragment extends Fragment implements IDTOCRContentFragment {

    public OCRCallback ocrCallback;
    public OCRConst.OCRStage stage = OCRConst.OCRStage.DTFOCRVerifyFront;

    public OCRTitleView titleView;
    public OCRGuideStageView stageView;
    public OCRPhotoView photoView;
    public OCRInfoView infoView;
    public OCRBottomBtnView bottomView;
    public PhotoSourceChooseOverlay chooseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dtf_fragment_ocr_content, container, false);
        titleView = root.findViewById(R.id.view_title);
        stageView = root.findViewById(R.id.view_stage);
        photoView = root.findViewById(R.id.view_photo);
        infoView = root.findViewById(R.id.view_ocr_info);
        bottomView = root.findViewById(R.id.view_ocr_bottom);
        chooseView = root.findViewById(R.id.view_photo_source_choose);

        titleView.setOnClickListener(v -> onBackPressed());
        photoView.setOnClickListener(new ICardPhotoView.IClickListener() {
            @Override
            public void onCardClick() {
                chooseView.showWithAnimation(getActivity());
            }

            @Override
            public void onRequireClick() {
                new AlertDialog.Builder(getActivity())
                        .setTitle(text(R.string.dtf_ocr_take_requirements, "takeRequireTxt"))
                        .setMessage(text(R.string.dtf_ocr_take_photo_tips, "takeRequireTips"))
                        .setPositiveButton(text(R.string.dtf_message_box_btn_i_know, "takeRequireOk"), null)
                        .show();
            }
        });
        chooseView.setPhotoSourceChooseClickListener(new IPhotoSourceChooseView.PhotoSourceChooseClickListener() {
            @Override
            public void onTakePhotoClick() {
                if (ocrCallback != null) {
                    ocrCallback.onTakePhoto();
                }
            }

            @Override
            public void onChoosePhotoFromAlbum() {
                if (ocrCallback != null) {
                    ocrCallback.onChoosePhoto();
                }
            }
        });
        bottomView.setOnClickListener(v -> onNext());
        showStage(OCRConst.OCRStage.DTFOCRVerifyFront);
        return root;
    }

    /** Shows a stage: a card side with its default art and next disabled, or (Transition) the identity to confirm. */
    public void showStage(OCRConst.OCRStage stage) {
        this.stage = stage;
        stageView.setStage(stage);
        boolean info = stage == OCRConst.OCRStage.DTFOCRVerifyTransition;
        photoView.setVisibility(info ? View.GONE : View.VISIBLE);
        infoView.setVisibility(info ? View.VISIBLE : View.GONE);
        if (info) {
            infoView.setInfo("", "");
            bottomView.setTxtAndEnable(text(R.string.dtf_action_id_info_sure, "infoConfirmTxt"), true);
        } else {
            photoView.setCardPhoto(stage == OCRConst.OCRStage.DTFOCRVerifyFront, null);
            bottomView.setTxtAndEnable(text(R.string.dtf_ocr_next_step, "nextTxt"), false);
        }
    }

    /** Next: front → back → identity → done. */
    public void onNext() {
        if (stage == OCRConst.OCRStage.DTFOCRVerifyFront) {
            showStage(OCRConst.OCRStage.DTFOCRVerifyBack);
        } else if (stage == OCRConst.OCRStage.DTFOCRVerifyBack) {
            showStage(OCRConst.OCRStage.DTFOCRVerifyTransition);
        } else if (ocrCallback != null) {
            ocrCallback.onCompleted(infoView.getInfo());
        }
    }

    public String text(int resId, String key) {
        return MultiLangUtils.getDocLanguageValue(getActivity(), resId, key);
    }

    @Override
    public void onBackPressed() {
        if (chooseView != null && chooseView.getVisibility() == View.VISIBLE) {
            chooseView.setVisibility(View.GONE);
        } else if (ocrCallback != null) {
            ocrCallback.onExit(OCRPresenter.CODE_USER_EXIT);
        }
    }

    @Override
    public void onVerifyBegin() {
        if (stageView != null) {
            showStage(OCRConst.OCRStage.DTFOCRVerifyFront);
        }
    }

    @Override
    public void onPhotoTakenCompleted(Bitmap bitmap, RectF rect, String source) {
        if (bitmap == null || photoView == null || stage == OCRConst.OCRStage.DTFOCRVerifyTransition) {
            return;
        }
        photoView.setCardPhoto(stage == OCRConst.OCRStage.DTFOCRVerifyFront, bitmap);
        bottomView.setTxtAndEnable(null, true);
    }

    @Override
    public void setOCRCallback(OCRCallback callback) {
        ocrCallback = callback;
    }

    /** The camera app's photo (OCRPresenter.startCamera). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != OCRPresenter.TAKE_PHOTO_REQUEST || resultCode != android.app.Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap != null && getActivity() instanceof OCRActivity) {
            OCRActivity activity = (OCRActivity) getActivity();
            activity.ocrPresenter.takePhotoPresenter.bitmapTaken = bitmap;
            activity.onPhotoTakeCompleted(bitmap, null, OCRConst.SOURCE_CAMERA);
        }
    }
}
