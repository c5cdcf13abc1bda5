// Small replacement for the face-verification SDK's OCRBaseView (not the real SDK): a widget of the OCR screen that
// inflates its layout (getLayoutID()) into itself.
package ocrverify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class OCRBaseView extends FrameLayout {
    public final View contentView;

    public OCRBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(getLayoutID(), this, false);
        addView(contentView);
    }

    public abstract int getLayoutID();
}
