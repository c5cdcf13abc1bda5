// Small replacement for the face-verification SDK's OCRUIUtil (not the real SDK).
package com.veldavan.face.ocr.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class OCRUIUtil {
    /** Shows drawable on the view (as image of an ImageView, else as background); nothing without one. */
    public static void setViewDrawable(View view, Drawable drawable) {
        if (view == null || drawable == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /** Shows drawable, or the resource resId without one. */
    public static void setViewDrawable(View view, Drawable drawable, int resId) {
        if (drawable != null) {
            setViewDrawable(view, drawable);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else if (view != null) {
            view.setBackgroundResource(resId);
        }
    }
}
