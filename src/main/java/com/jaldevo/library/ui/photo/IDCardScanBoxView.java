/*
 * Draws an ID card framing overlay. It darkens everything above and below a full-width horizontal
 * band, marks the band's four corners with white L-shapes, and writes a tip line, optionally with
 * a title, just above the band. The band is recomputed from the current size each time it is drawn
 * or requested, so it follows layout changes. setText picks the tip string by card side and
 * updates the accessibility description.
 */
package com.jaldevo.library.ui.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.jaldevo.library.R;

/**
 * 身份证取景框：盖在相机预览上，框出证件所在的横条，框外变暗，框上写标题和提示。
 * 横条的位置与 TakeCameraActivity.createShowPic 的裁剪一致：全宽，高为三分之一再加 10dp，垂直居中。
 */
public class IDCardScanBoxView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final Path corners = new Path();
    /**
     * Screen density, used to turn the dp sizes for stroke, text, corner arms and gaps into
     * pixels.
     */
    private final float density;

    private String title = "";
    private String tip = "";

    public IDCardScanBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        maskPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        // Starts with the front-side tip and no title.
        setText(0, null);
    }

    /**
     * @param type  证件面：0 人像面，其它为国徽面
     * @param title 框上方的标题，空则只显示提示
     */
    public void setText(int type, String title) {
        this.title = title == null ? "" : title;
        this.tip = getResources().getString(type == 0 ? R.string.picture_camera_front : R.string.picture_camera_back);
        // The description joins the title and tip with a full-width comma, or uses the tip alone
        // when the title is empty.
        setContentDescription(TextUtils.isEmpty(this.title) ? tip : this.title + "，" + tip);
        invalidate();
    }

    /**
     * 取景框在本视图中的位置（与拍照结果的裁剪带相同）
     */
    Rect getFrame() {
        // For example, height 1920 at density 3 gives a band of 640 + 30 = 670 px and top (1920 -
        // 670) / 2 = 625, so the band spans 625 to 1295. The same Rect object is refilled on every
        // call.
        int bandHeight = getHeight() / 3 + (int) (10 * density);
        int top = (getHeight() - bandHeight) / 2;
        frame.set(0, top, getWidth(), top + bandHeight);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect r = getFrame();
        int w = getWidth();
        // Only the areas above and below the band are masked. The band spans the full width, so no
        // side masks are needed.
        canvas.drawRect(0, 0, w, r.top, maskPaint);
        canvas.drawRect(0, r.bottom, w, getHeight(), maskPaint);

        // Points are inset by half the stroke width so the 3 dp stroke stays inside the band and
        // is not cut off at the view's left and right edges.
        float inset = borderPaint.getStrokeWidth() / 2;
        float len = 24 * density;
        float l = r.left + inset, t = r.top + inset, rt = r.right - inset, b = r.bottom - inset;
        corners.reset();
        // Each corner is one moveTo and two lineTo calls: a 24 dp arm along one edge meeting a 24
        // dp arm along the other.
        corners.moveTo(l, t + len); corners.lineTo(l, t); corners.lineTo(l + len, t);
        corners.moveTo(rt - len, t); corners.lineTo(rt, t); corners.lineTo(rt, t + len);
        corners.moveTo(rt, b - len); corners.lineTo(rt, b); corners.lineTo(rt - len, b);
        corners.moveTo(l + len, b); corners.lineTo(l, b); corners.lineTo(l, b - len);
        canvas.drawPath(corners, borderPaint);

        float gap = 16 * density;
        if (!TextUtils.isEmpty(title)) {
            // Baselines sit above the band: the tip 16 dp above its top, and the title a further
            // text size plus 8 dp higher. At density 3 with top 625, the tip baseline is 577 and
            // the title baseline is 577 - 48 - 24 = 505.
            canvas.drawText(title, w / 2f, r.top - gap - textPaint.getTextSize() - gap / 2, textPaint);
        }
        canvas.drawText(tip, w / 2f, r.top - gap, textPaint);
    }
}
