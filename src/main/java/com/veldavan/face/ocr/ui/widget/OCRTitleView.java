/*
 * Builds the top bar with a close/back button whose taps go to the listener stored by
 * setOnClickListener. If the OCR facade exposes a UI customisation listener, the constructor can
 * move the button to the right, swap in a custom icon resource and then a configured exit bitmap.
 * Any exception during that customisation is logged through RecordService, and the bar keeps its
 * layout defaults.
 */
package com.veldavan.face.ocr.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldavan.face.api.IDTUIListener;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.api.IDTOCRContentFragment;
import com.veldavan.face.ocr.verify.DTFOcrFacade;

import ocrverify.OCRBaseView;

public class OCRTitleView extends OCRBaseView
        implements IDTOCRContentFragment.ITitleView {

    public View.OnClickListener backClickListener;

    public OCRTitleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        FrameLayout backBtn = findViewById(R.id.ocr_comm_back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Read when the tap happens, so a later setOnClickListener takes effect. The view
                // argument passed on is null.
                View.OnClickListener listener = backClickListener;
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });
        try {
            IDTUIListener uiListener = null;
            // ocrListener is static state on DTFOcrFacade, so the bar follows whichever listener
            // is registered when this view is constructed.
            if (null != DTFOcrFacade.ocrListener) {
                uiListener = DTFOcrFacade.ocrListener.getUiCustomListener();
            }
            if (uiListener != null) {
                // A false answer moves the button to the right. The cast below expects FrameLayout
                // params, and if it fails, the catch block records the exception.
                if (!uiListener.onIsPageScanCloseImageLeft()) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backBtn.getLayoutParams();
                    params.gravity = Gravity.RIGHT;
                    backBtn.setLayoutParams(params);
                }
                View backIcon = findViewById(R.id.ocr_comm_back_icon);
                int customBackIcon = uiListener.onPageScanCloseImage();
                if (backIcon != null) {
                    // Only positive ids count as a custom icon; 0 or a negative id keeps the
                    // layout's icon.
                    if (customBackIcon > 0) {
                        if (backIcon instanceof ImageView) {
                            ((ImageView) backIcon).setImageResource(customBackIcon);
                        } else {
                            backIcon.setBackgroundResource(customBackIcon);
                        }
                    }
                    // Applied after the resource icon, so on an ImageView a configured bitmap
                    // overrides it.
                    Bitmap bitmap = OCRCustomConfigUtil.getOCRInfoExitIcon();

                    if (bitmap != null && backIcon instanceof ImageView) {
                        ((ImageView) backIcon).setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            RecordService.getInstance().recordEvent(4, "ocrTitleInitEx", "errMsg", Log.getStackTraceString(e));
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_ocr_section_layout_action_bar;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        backClickListener = listener;
    }
}
