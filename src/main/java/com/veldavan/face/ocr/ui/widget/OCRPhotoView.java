/*
 * Shows the card-image area of a capture step, with tips above and below it and a requirements
 * button. The constructor routes taps on the image and on the requirements button to the listener
 * stored by setOnClickListener, applies configured colours and the capture icon, and caches the
 * default front and back card drawables. setCardPhoto shows either the captured bitmap or the
 * matching default image and resizes the area to the card's aspect ratio after layout. When there
 * is no bitmap, it also loads the side-specific tips through setTips.
 */
package com.veldavan.face.ocr.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.api.IDTOCRContentFragment;
import com.veldavan.face.ocr.ui.OCRUIUtil;
import com.veldavan.face.utils.MultiLangUtils;

import ocrverify.OCRBaseView;

public class OCRPhotoView extends OCRBaseView
        implements IDTOCRContentFragment.ICardPhotoView {

    public IDTOCRContentFragment.ICardPhotoView.IClickListener clickListener;
    public final TextView topTipsView;
    public final TextView bottomTipsView;
    public final TextView requireButton;
    /**
     * These are the configured placeholders for an empty front or back and may be null.
     * setCardPhoto passes both the drawable and a bundled mipmap id to OCRUIUtil.
     */
    public final Drawable frontDefaultDrawable;
    public final Drawable backDefaultDrawable;

    public OCRPhotoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        View imageView = findViewById(R.id.ocr_take_photo_img_content);

        // 点击证件图片视图，触发事件
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener is read when the tap happens, so one set later by
                    // setOnClickListener is still used; with none set, taps are ignored.
                    IDTOCRContentFragment.ICardPhotoView.IClickListener listener = clickListener;
                    if (listener != null) {
                        listener.onCardClick();
                    }
                }
            });
        }

        requireButton = findViewById(R.id.ocr_take_photo_require_button);
        if (requireButton != null) {
            requireButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    IDTOCRContentFragment.ICardPhotoView.IClickListener listener = clickListener;
                    if (listener != null) {
                        listener.onRequireClick();
                    }
                }
            });
            requireButton.setTextColor(OCRCustomConfigUtil.getDocConfig().getTakeRequestColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_theme));
        }

        topTipsView = findViewById(R.id.ocr_take_photo_top_tips);
        if (topTipsView != null) {
            topTipsView.setTextColor(OCRCustomConfigUtil.getDocConfig().getInfoTipsColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_black_text));
        }
        bottomTipsView = findViewById(R.id.ocr_take_photo_bottom_tips);
        if (bottomTipsView != null) {
            bottomTipsView.setTextColor(OCRCustomConfigUtil.getDocConfig().getBottomTipsColor(ToygerConfig.getInstance().getContext(), R.color.dtf_ocr_gray_text));
        }
        View takeButton = findViewById(R.id.ocr_take_photo_take_button);
        if (takeButton != null) {
            OCRUIUtil.setViewDrawable(takeButton, OCRCustomConfigUtil.getChooseEnterIconBitmap());
        }
        frontDefaultDrawable = OCRCustomConfigUtil.getOCRFrontDefaultBitmap();
        backDefaultDrawable = OCRCustomConfigUtil.getOCRBackDefaultBitmap();
    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_ocr_section_layout_photo;
    }

    /**
     * Null or empty tips go straight to the views. The requirements label is reloaded on every
     * call.
     */
    public void setTips(String topTips, String bottomTips) {
        if (topTipsView != null) {
            topTipsView.setText(topTips);
        }
        if (bottomTipsView != null) {
            bottomTipsView.setText(bottomTips);
        }
        if (requireButton != null) {
            requireButton.setText(
                    MultiLangUtils.getDocLanguageValue(ToygerConfig.getInstance().getContext(), R.string.dtf_ocr_take_requirements, "takeRequireTxt"));
        }
    }

    @Override
    public void setCardPhoto(final boolean isFront, final Bitmap bitmap) {
        final View imageView = findViewById(R.id.ocr_take_photo_img_content);


        if (imageView != null) {
            // A captured photo goes into the view's image if the view is an ImageView; otherwise
            // it becomes the view's background, so other view types still show it.
            if (bitmap != null) {
                if (imageView instanceof ImageView) {
                    ((ImageView) imageView).setImageBitmap(bitmap);
                } else {
                    imageView.setBackground(new BitmapDrawable(ToygerConfig.getInstance().getContext().getResources(), bitmap));
                }
            } else {
                Drawable cardDrawable = null;
                int defaultDrawableId = 0;
                if (isFront) {
                    cardDrawable = frontDefaultDrawable;
                    defaultDrawableId = R.mipmap.dtf_ocr_idcard_front_default;
                } else {
                    cardDrawable = backDefaultDrawable;
                    defaultDrawableId = R.mipmap.dtf_ocr_idcad_back_default;
                }

                OCRUIUtil.setViewDrawable(imageView, cardDrawable, defaultDrawableId);
            }
            // Posted so the height is computed after the view has been laid out and has a width.
            // For example, a width of 1000 px gives a height of 606 px, and a width still 0 at
            // that point gives a height of 0.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    // 按证件宽高比设置高度
                    final int ratioHeight = (int) (imageView.getWidth() * 0.60655737f);
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.height = ratioHeight;
                    imageView.setLayoutParams(params);
                }
            });
        }
        // Tips change only when the placeholder is shown; showing a captured bitmap leaves the
        // current tips in place.
        if (bitmap == null) {
            setTips(MultiLangUtils.getDocLanguageValue(ToygerConfig.getInstance().getContext(),
                                                       isFront ? R.string.dtf_ocr_top_tips_front : R.string.dtf_ocr_top_tips_back,
                                                       isFront ? "frontInfoTips" : "backInfoTips"),
                    MultiLangUtils.getDocLanguageValue(ToygerConfig.getInstance().getContext(),
                                                       isFront ? R.string.dtf_ocr_bottom_tips_front : R.string.dtf_ocr_bottom_tips_back,
                                                       isFront ? "frontInfoBottomTips" : "backInfoBottomTips"));
        }
    }

    @Override
    public void setOnClickListener(final IClickListener listener) {
        // Replaces any earlier listener; passing null makes taps on both the image and the
        // requirements button do nothing.
        clickListener = listener;
    }
}
