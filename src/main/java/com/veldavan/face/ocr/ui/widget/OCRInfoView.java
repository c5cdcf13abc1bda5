/*
 * Lets the user review and edit the name and ID number read from a card. The constructor styles
 * the title labels, hints, confirm notice and the two input fields with localized text and
 * configured colours. It also wires clear icons that empty the matching field. setInfo fills the
 * fields with recognized values and getInfo reads back whatever the user left in them, so the
 * input fields themselves hold the state the two calls share.
 */
package com.veldavan.face.ocr.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.network.model.OCRInfo;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.api.IDTOCRContentFragment;
import com.veldavan.face.ocr.ui.OCRUIUtil;
import com.veldavan.face.utils.MultiLangUtils;

import ocrverify.OCRBaseView;

public class OCRInfoView extends OCRBaseView
        implements IDTOCRContentFragment.IInfoView {

    public OCRInfoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Each lookup is null-checked, so a layout that omits a widget still builds; only the
        // widgets present get styled.
        TextView nameTitleTextView = findViewById(R.id.dtf_ocr_idcard_name_title);

        if (nameTitleTextView != null) {
            nameTitleTextView.setText(MultiLangUtils.getDocLanguageValue(context, R.string.dtf_ocr_idcard_info_certname, "certNameTitle"));
            nameTitleTextView.setHint(MultiLangUtils.getDocLanguageValue(context, R.string.dtf_ocr_info_name_hint, "certNameHint"));
            nameTitleTextView.setTextColor(OCRCustomConfigUtil.getDocConfig().getInfoCertNameColor(ToygerConfig.getInstance().getContext(),
                                                                                                   R.color.dtf_ocr_black_text));
        }

        TextView idNoTitleTextView = findViewById(R.id.dtf_ocr_idcard_number_title);

        if (idNoTitleTextView != null) {
            idNoTitleTextView.setText(MultiLangUtils.getDocLanguageValue(context, R.string.dtf_ocr_idcard_info_certno, "certNoTitle"));
            idNoTitleTextView.setHint(MultiLangUtils.getDocLanguageValue(context, R.string.dtf_ocr_info_no_hint, "certNoHint"));
            idNoTitleTextView.setTextColor(OCRCustomConfigUtil.getDocConfig().getInfoCertNoColor(ToygerConfig.getInstance().getContext(),
                                                                                                 R.color.dtf_ocr_black_text));
        }

        TextView recheckTipView = findViewById(R.id.dtf_ocr_identity_recheck_tip);

        if (recheckTipView != null) {
            recheckTipView.setText(MultiLangUtils.getDocLanguageValue(context, R.string.dtf_ocr_idcard_info_confirm, "resultCheckTips"));
            recheckTipView.setTextColor(OCRCustomConfigUtil.getDocConfig().getInfoNoticeTxtColor(ToygerConfig.getInstance().getContext(),
                                                                                                 R.color.dtf_ocr_theme));
        }
        // Both clear buttons share this configured icon and the same click listener.
        Drawable cleanIconDrawable = OCRCustomConfigUtil.getOCRInfoCleanIcon();
        View cleanNameImageView = findViewById(R.id.iv_clean_name);

        if (cleanNameImageView != null) {
            // clearClickListener is a field initializer. Java runs those after super() returns and
            // before the rest of this body, so it is already non-null here even though it is
            // declared further down.
            cleanNameImageView.setOnClickListener(clearClickListener);
            if (cleanIconDrawable != null) {
                OCRUIUtil.setViewDrawable(cleanNameImageView, cleanIconDrawable);
            }
        }

        ImageView cleanNoImageView = findViewById(R.id.iv_clean_no);

        if (cleanNoImageView != null) {
            cleanNoImageView.setOnClickListener(clearClickListener);
            OCRUIUtil.setViewDrawable(cleanNoImageView, cleanIconDrawable);
        }

        LinearLayout bottomTipView = findViewById(R.id.ll_notice_container);

        if (bottomTipView != null) {
            bottomTipView.setBackgroundColor(OCRCustomConfigUtil.getDocConfig().getInfoNoticeBgColor(ToygerConfig.getInstance().getContext(),
                                                                                                     R.color.dtf_ocr_notice_bg));
        }

        View noticeImageView = findViewById(R.id.iv_notice_icon);

        if (noticeImageView != null) {
            OCRUIUtil.setViewDrawable(noticeImageView, OCRCustomConfigUtil.getOCRInfoNoticeIcon());
        }
        // Typed text and hint text take separate config colours. The result colour applies to the
        // entered value, and one shared hint colour serves both fields.
        EditText nameEditText = findViewById(R.id.ocr_identity_info_name);
        if (nameEditText != null) {
            nameEditText.setTextColor(OCRCustomConfigUtil.getDocConfig().getResultCertNameColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_black_text));
            nameEditText.setHintTextColor(OCRCustomConfigUtil.getDocConfig().getInfoHintColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_result_hint));
        }
        EditText noEditText = findViewById(R.id.ocr_identity_info_idcard);
        if (noEditText != null) {
            noEditText.setTextColor(OCRCustomConfigUtil.getDocConfig().getResultCertNoColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_black_text));
            noEditText.setHintTextColor(OCRCustomConfigUtil.getDocConfig().getInfoHintColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_result_hint));
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_ocr_section_layout_idcard_infos;
    }

    @Override
    public OCRInfo getInfo() {
        // When a field's view is missing, the matching OCRInfo member keeps the value a fresh
        // OCRInfo starts with. Text is read exactly as shown, without trimming.
        OCRInfo info = new OCRInfo();
        TextView nameEditText = findViewById(R.id.ocr_identity_info_name);
        if (nameEditText != null) {
            info.certName = nameEditText.getText().toString();
        }
        TextView noEditText = findViewById(R.id.ocr_identity_info_idcard);
        if (noEditText != null) {
            info.certNo = noEditText.getText().toString();
        }
        return info;
    }

    @Override
    public void setInfo(final String certName, final String certNo) {
        TextView nameEditText = findViewById(R.id.ocr_identity_info_name);
        if (nameEditText != null) {
            nameEditText.setText(certName);
        }
        TextView noEditText = findViewById(R.id.ocr_identity_info_idcard);
        if (noEditText != null) {
            noEditText.setText(certNo);
        }
    }

    /**
     * Maps the tapped clear icon to its field by view id; for example, iv_clean_no clears
     * ocr_identity_info_idcard. Any other view yields View.NO_ID, which findViewById never
     * matches, so nothing is cleared.
     */
    public final View.OnClickListener clearClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final int viewId =
                            view.getId() == R.id.iv_clean_name ? R.id.ocr_identity_info_name
                            :
                                    view.getId() == R.id.iv_clean_no ? R.id.ocr_identity_info_idcard : View.NO_ID;
                    EditText editTextView = findViewById(viewId);
                    if (editTextView != null) {
                        editTextView.setText("");
                    }
                }
            };
}
