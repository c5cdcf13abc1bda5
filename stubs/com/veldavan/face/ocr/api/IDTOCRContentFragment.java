// Small replacement for the face-verification SDK's IDTOCRContentFragment (not the real SDK): a content fragment of
// the OCR screen and the views it is built of.
package com.veldavan.face.ocr.api;

import android.graphics.Bitmap;
import android.view.View;

import com.veldavan.face.api.IDTBaseOCRUICallBack;
import com.veldavan.face.network.model.OCRInfo;
import com.veldavan.face.ocr.OCRConst;

public interface IDTOCRContentFragment extends IDTBaseOCRUICallBack {

    interface ITitleView {
        /** Back button clicked. */
        void setOnClickListener(View.OnClickListener listener);
    }

    interface IGuideStageView {
        void setStage(OCRConst.OCRStage stage);
    }

    interface ICardPhotoView {
        /** The photo taken of the card's front or back; null shows that side's default art and tips. */
        void setCardPhoto(boolean isFront, Bitmap bitmap);

        void setOnClickListener(IClickListener listener);

        interface IClickListener {
            void onCardClick();

            void onRequireClick();
        }
    }

    interface IInfoView {
        OCRInfo getInfo();

        void setInfo(String certName, String certNo);
    }

    interface IBottomBtnView {
        /** Next button clicked. */
        void setOnClickListener(View.OnClickListener listener);

        /** Text (kept when empty) and whether the button can be clicked. */
        void setTxtAndEnable(String txt, boolean enable);
    }

    interface IPhotoSourceChooseView {
        void setPhotoSourceChooseClickListener(PhotoSourceChooseClickListener listener);

        interface PhotoSourceChooseClickListener {
            void onTakePhotoClick();

            void onChoosePhotoFromAlbum();
        }
    }
}
