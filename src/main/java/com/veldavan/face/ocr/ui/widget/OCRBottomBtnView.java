/*
 * Drives the single "next" button of the OCR flow. The constructor finds the button and forwards
 * each tap to whatever listener setOnClickListener last stored. It also reads four colours from
 * the document config, with theme resources as fallbacks. setTxtAndEnable then switches the button
 * between its enabled and disabled look using those cached colours, so the config is read once per
 * view rather than on every call.
 */
package com.veldavan.face.ocr.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.api.IDTOCRContentFragment;

import ocrverify.OCRBaseView;

public class OCRBottomBtnView extends OCRBaseView
        implements IDTOCRContentFragment.IBottomBtnView {

    public final Button nextButton;
    public View.OnClickListener onClickListener;
    /**
     * These -1 starting values are replaced in the constructor by the config or fallback colours,
     * so setTxtAndEnable never works with them.
     */
    public int nextBgColor = -1;
    public int nextTxtColor = -1;
    public int nextDisableBgColor = -1;
    public int nextDisableTxtColor = -1;

    public OCRBottomBtnView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        nextButton = findViewById(R.id.ocr_comm_next_button);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener is read when the tap happens, so one set after construction
                    // still receives taps. The tapped view is passed on as null, so receivers must
                    // not rely on that argument.
                    View.OnClickListener listener = onClickListener;
                    if (listener != null) {
                        listener.onClick(null);
                    }
                }
            });
        }
        nextBgColor =
                OCRCustomConfigUtil.getDocConfig().getNextBgColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_theme);
        nextTxtColor =
                OCRCustomConfigUtil.getDocConfig().getNextTxtColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_white);
        nextDisableBgColor =
                OCRCustomConfigUtil.getDocConfig().getNextDisableBgColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_gray_line);
        nextDisableTxtColor =
                OCRCustomConfigUtil.getDocConfig().getNextDisableTxtColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_white);
    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_layout_bottom_btn;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void setTxtAndEnable(final String txt, final boolean enable) {
        if (nextButton != null) {
            // A null or empty text keeps the label already shown; only the enabled state and
            // colours change.
            if (!TextUtils.isEmpty(txt)) {
                nextButton.setText(txt);
            }
            // Only a plain colour background can be recoloured here. With any other background
            // kind, only the text colour and the enabled flag follow enable.
            Drawable background = nextButton.getBackground();
            if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(enable ? nextBgColor : nextDisableBgColor);
            }
            nextButton.setEnabled(enable);
            nextButton.setTextColor(enable ? nextTxtColor : nextDisableTxtColor);
        }
    }
}
