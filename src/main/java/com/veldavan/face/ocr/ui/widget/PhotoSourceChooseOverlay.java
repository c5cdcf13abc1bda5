/*
 * Shows a bottom action sheet that lets the user take a photo or pick one from the album. The
 * constructor inflates the layout, styles the sheet from the document OCR config and wires the
 * three text buttons. showWithAnimation makes the overlay visible and slides the sheet up. Whoever
 * holds the overlay must register a listener through setPhotoSourceChooseClickListener before the
 * two source buttons do anything. Each button hides the overlay again after it runs.
 */
package com.veldavan.face.ocr.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.api.IDTOCRContentFragment;
import com.veldavan.face.utils.MultiLangUtils;

public class PhotoSourceChooseOverlay extends FrameLayout implements IDTOCRContentFragment.IPhotoSourceChooseView {

    /**
     * Null until a listener is set. While it is null, taps on take-photo and choose-from-album do
     * nothing and the sheet stays open.
     */
    public IDTOCRContentFragment.IPhotoSourceChooseView.PhotoSourceChooseClickListener clickListener = null;

    public PhotoSourceChooseOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clickable overlay consumes taps on its own area, so touches do not fall through to
        // views beneath while the sheet is shown.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.dtf_layout_ocr_photo_source_choose, this);
        LinearLayout containerLayout = findViewById(R.id.ll_container);
        if (containerLayout != null) {
            Drawable drawable = containerLayout.getBackground();
            // Only a GradientDrawable background is recoloured and re-rounded here; any other
            // background keeps its layout look. A failure in the config lookup or the drawable
            // calls is recorded and does not stop construction.
            if (drawable != null && drawable instanceof GradientDrawable) {
                try {
                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                    gradientDrawable.setColor(OCRCustomConfigUtil.getDocConfig().getOcrActionSheetMaskColor(context, R.color.dtf_ocr_white));
                    float round = DisplayUtil.dip2px(context, 8);
                    // Radii come in x/y pairs clockwise from top-left. The first four values round
                    // only the two top corners by 8dp and leave the bottom square, which suits a
                    // sheet anchored to the bottom edge.
                    gradientDrawable.setCornerRadii(new float[]{round, round, round, round, 0, 0, 0, 0});
                } catch (Throwable throwable) {
                    RecordService.getInstance().recordException(throwable);
                }
            }
        }
        TextView cancel = findViewById(R.id.txt_cancel);
        if (cancel != null) {
            cancel.setText(MultiLangUtils.getDocLanguageValue(ToygerConfig.getInstance().getContext(), R.string.dtf_ocr_photo_source_choose_cancel, "chooseCancel"));
            cancel.setTextColor(OCRCustomConfigUtil.getDocConfig().getChooseCancelColor(context, R.color.dtf_ocr_choose_photo_source_cancel_txt));
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only hides the overlay and does not notify the listener.
                    setVisibility(GONE);
                }
            });
        }
        TextView takePhoto = findViewById(R.id.txt_take_photo);
        if (takePhoto != null) {
            takePhoto.setText(MultiLangUtils.getDocLanguageValue(ToygerConfig.getInstance().getContext(),R.string.dtf_ocr_take_photo, "chooseTakePhoto"));
            takePhoto.setTextColor(OCRCustomConfigUtil.getDocConfig().getChooseTakePhotoColor(context, R.color.dtf_ocr_choose_photo_source_txt));
            takePhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the overlay is hidden, so it sees the sheet still
                    // visible.
                    if (clickListener != null) {
                        clickListener.onTakePhotoClick();
                        setVisibility(GONE);
                    }
                }
            });
        }
        TextView choosePhoto = findViewById(R.id.txt_choose_photo);
        if (choosePhoto != null) {
            choosePhoto.setText(MultiLangUtils.getDocLanguageValue(ToygerConfig.getInstance().getContext(),R.string.dtf_ocr_choose_photo_from_album, "chooseFromAlbum"));
            choosePhoto.setTextColor(OCRCustomConfigUtil.getDocConfig().getChooseFromAlbumColor(context, R.color.dtf_ocr_choose_photo_source_txt));
            choosePhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onChoosePhotoFromAlbum();
                        setVisibility(GONE);
                    }
                }
            });
        }
    }

    /**
     * Must run on the UI thread, since it changes visibility and starts an animator on the sheet
     * container.
     */
    public void showWithAnimation(Activity activity) {
        setVisibility(VISIBLE);
        LinearLayout container = findViewById(R.id.ll_container);
        if (container != null) {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height = container.getHeight();
                // Before first layout the container height is 0, so 164dp is used as the start
                // offset. After layout the real height is used: a sheet 400 px tall animates
                // translationY from 400 to 0 over 300 ms, starting just below its resting place.
                float translation = (height == 0) ? DisplayUtil.dip2px(activity, 164) : height;
                container.setTranslationY(translation);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(container, "translationY", translation, 0);
                objectAnimator.setDuration(300);
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                objectAnimator.start();
            } catch (Throwable throwable) {
                RecordService.getInstance().recordException(throwable);
                // If the animation setup throws, the error is recorded and the container is forced
                // visible, so the sheet still appears without the slide.
                container.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setPhotoSourceChooseClickListener(IDTOCRContentFragment.IPhotoSourceChooseView.PhotoSourceChooseClickListener listener) {
        // Replaces any earlier listener; passing null turns off the two source buttons again.
        this.clickListener = listener;
    }

}
