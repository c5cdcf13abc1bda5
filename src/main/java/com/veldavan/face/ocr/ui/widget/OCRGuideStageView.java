/*
 * Shows a three-step progress strip (card front, card back, liveness) and recolours it for the
 * current OCR stage. The constructor fills in localized step labels, looks up the icon and label
 * views, and caches the stage drawables and colours from the custom config. setStage then picks an
 * icon and label colour for each step, plus colours for the two connector lines, and applies them.
 * Each icon prefers the configured drawable and falls back to a bundled mipmap when that drawable
 * is null.
 */
package com.veldavan.face.ocr.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ocr.OCRConst;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.api.IDTOCRContentFragment;
import com.veldavan.face.utils.MultiLangUtils;

import ocrverify.OCRBaseView;

public class OCRGuideStageView extends OCRBaseView
        implements IDTOCRContentFragment.IGuideStageView {

    public final TextView imgFrontView;
    public final TextView imgBackView;
    public final TextView imgLivenessView;
    public final TextView txtFrontView;
    public final TextView txtBackView;
    public final TextView txtLivenessView;

    /**
     * These are the configured drawables for the pending, active and done icon states. Any of them
     * may be null, in which case setStage uses the matching mipmap resource instead.
     */
    public final Drawable stageDefaultDrawable;
    public final int defaultTxtColor;
    public final Drawable stageSelectedDrawable;
    public final int selectedTxtColor;
    public final Drawable stageDoneDrawable;
    public final int lineSelectedColor;
    public final int lineDefaultColor;

    public OCRGuideStageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The labels are set on contentView before the field lookups. setStageTips searches that
        // view itself and returns early if it is null.
        setStageTips(contentView);
        imgFrontView = findViewById(R.id.img_stage_idcard_front);
        imgBackView = findViewById(R.id.img_stage_idcard_back);
        imgLivenessView = findViewById(R.id.img_stage_liveness);
        txtFrontView = findViewById(R.id.txt_stage_idcard_front);
        txtBackView = findViewById(R.id.txt_stage_idcard_back);
        txtLivenessView = findViewById(R.id.txt_stage_liveness);

        stageSelectedDrawable = OCRCustomConfigUtil.getOCRStageSelected();
        stageDefaultDrawable = OCRCustomConfigUtil.getOCRStageDefault();
        stageDoneDrawable = OCRCustomConfigUtil.getOCRStageDone();
        selectedTxtColor =
                OCRCustomConfigUtil.getDocConfig().getStageSelectedTxtColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_black_text);
        defaultTxtColor =
                OCRCustomConfigUtil.getDocConfig().getStageDefaultTxtColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_gray_text);
        lineSelectedColor =
                OCRCustomConfigUtil.getDocConfig().getStageLineSelectedColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_theme);
        lineDefaultColor =
                OCRCustomConfigUtil.getDocConfig().getStageLineDefaultColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_gray_line);
    }


    /**
     * Each label gets a localized string that MultiLangUtils picks from a string resource and a
     * config key. Labels missing from the layout are skipped.
     */
    public void setStageTips(View view) {
        if (view == null) {
            return;
        }
        TextView front = view.findViewById(R.id.txt_stage_idcard_front);
        if (front != null) {
            front.setText(MultiLangUtils.getDocLanguageValue(getContext(), R.string.dtf_ocr_bottom_tips_front_simple, "stageFrontTips"));
        }
        TextView back = view.findViewById(R.id.txt_stage_idcard_back);
        if (back != null) {
            back.setText(MultiLangUtils.getDocLanguageValue(getContext(), R.string.dtf_ocr_bottom_tips_back_simple, "stageBackTips"));
        }
        TextView liveness = view.findViewById(R.id.txt_stage_liveness);

        if (liveness != null) {
            liveness.setText(MultiLangUtils.getDocLanguageValue(getContext(), R.string.dtf_face_name, "stageLivenessTips"));
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_ocr_section_layout_stage;
    }

    @Override
    public void setStage(final OCRConst.OCRStage stage) {
        View leftLine = findViewById(R.id.ocr_stage_line_left);
        View rightLine = findViewById(R.id.ocr_stage_line_right);

        // Everything starts empty. A stage matching none of the three branches, including null,
        // leaves every colour at 0 (transparent) and every id at 0, and setBackgroundResource(0)
        // removes the icon backgrounds.
        Drawable imgFrontDrawable = null;
        Drawable imgBackDrawable = null;
        Drawable imgLivenessDrawable = null;
        int imgFrontId = 0;
        int imgBackId = 0;
        int imgLivenessId = 0;

        int txtFrontColor = 0;
        int txtBackColor = 0;
        int txtLivenessColor = 0;
        int lineLeftColor = 0;
        int lineRightColor = 0;
        // Front stage: the first step is active, the other two are pending, and both connector
        // lines use the default colour.
        if (OCRConst.OCRStage.DTFOCRVerifyFront == stage) {
            lineLeftColor = lineDefaultColor;
            lineRightColor = lineDefaultColor;
            imgFrontId = R.mipmap.comm_stage_icon;
            imgFrontDrawable = stageSelectedDrawable;
            txtFrontColor = selectedTxtColor;
            imgBackId = R.mipmap.dtf_comm_stage_gray_icon;
            txtBackColor = defaultTxtColor;
            imgBackDrawable = stageDefaultDrawable;
            imgLivenessId = imgBackId;
            txtLivenessColor = txtBackColor;
            imgLivenessDrawable = imgBackDrawable;
        } else if (OCRConst.OCRStage.DTFOCRVerifyBack == stage) {
            lineLeftColor = lineSelectedColor;
            lineRightColor = lineDefaultColor;
            imgFrontId = R.mipmap.comm_stage_finish_icon;
            imgBackId = R.mipmap.comm_stage_icon;
            imgBackDrawable = stageSelectedDrawable;
            txtFrontColor = selectedTxtColor;
            txtBackColor = selectedTxtColor;
            imgFrontDrawable = stageDoneDrawable;
            imgLivenessId = R.mipmap.dtf_comm_stage_gray_icon;
            imgLivenessDrawable = stageDefaultDrawable;
            txtLivenessColor = defaultTxtColor;
            imgFrontView.setText("");
        } else if (OCRConst.OCRStage.DTFOCRVerifyTransition == stage) {
            lineLeftColor = lineSelectedColor;
            lineRightColor = lineSelectedColor;
            imgFrontId = R.mipmap.comm_stage_finish_icon;
            imgFrontDrawable = stageDoneDrawable;
            imgBackId = R.mipmap.comm_stage_finish_icon;
            imgLivenessId = R.mipmap.comm_stage_icon;
            imgBackDrawable = stageDoneDrawable;
            imgLivenessDrawable = stageSelectedDrawable;
            txtFrontColor = selectedTxtColor;
            txtBackColor = selectedTxtColor;
            txtLivenessColor = txtBackColor;
            imgFrontView.setText("");
            imgBackView.setText("");
        }
        // The line views are looked up on each call and may be absent from the layout, in which
        // case they are skipped.
        if (leftLine != null) {
            leftLine.setBackgroundColor(lineLeftColor);
        }
        if (rightLine != null) {
            rightLine.setBackgroundColor(lineRightColor);
        }
        // A configured drawable wins over the mipmap id. For example, in the back stage with no
        // custom done drawable, the front icon falls back to comm_stage_finish_icon.
        if (imgFrontView != null) {
            if (imgFrontDrawable != null) {
                imgFrontView.setBackground(imgFrontDrawable);
            } else {
                imgFrontView.setBackgroundResource(imgFrontId);
            }
        }
        if (imgBackView != null) {
            if (imgBackDrawable != null) {
                imgBackView.setBackground(imgBackDrawable);
            } else {
                imgBackView.setBackgroundResource(imgBackId);
            }
        }
        if (imgLivenessView != null) {
            if (imgLivenessDrawable != null) {
                imgLivenessView.setBackground(imgLivenessDrawable);
            } else {
                imgLivenessView.setBackgroundResource(imgLivenessId);
            }
        }
        if (txtFrontView != null) {
            txtFrontView.setTextColor(txtFrontColor);
        }
        if (txtBackView != null) {
            txtBackView.setTextColor(txtBackColor);
        }
        if (txtLivenessView != null) {
            txtLivenessView.setTextColor(txtLivenessColor);
        }
    }
}
