/*
 * Builds a loading dialog in code: a vertical rounded panel with an indeterminate spinner for
 * ROTATE_CIRCLE and a hint text below it. The setters only record values. The Dialog is built on
 * the first show() and reused afterwards, so setter calls made after that first show() do not
 * change it. dismiss() does nothing when the dialog was never built or is not showing.
 */
package com.jaldevo.library.ui.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal loading dialog: an indicator of the chosen Z_TYPE with a hint text, on a rounded panel.
 * Configured with the builder-style setters, then show() / dismiss().
 */
public class ZLoadingDialog {
    private final Context context;
    private Z_TYPE type = Z_TYPE.ROTATE_CIRCLE;
    private String hintText = "";
    private int hintTextColor = Color.WHITE;
    /**
     * Panel colour. The window itself is made transparent, so only this rounded panel is visible.
     */
    private int dialogBackgroundColor = Color.parseColor("#cc111111");
    /**
     * Copied onto the Dialog only when it is built.
     */
    private boolean canceledOnTouchOutside = true;
    private Dialog dialog;

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        this.type = type;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        this.hintText = text;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        this.hintTextColor = color;
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        this.dialogBackgroundColor = color;
        return this;
    }


    public ZLoadingDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public Dialog show() {
        // Built lazily here; later calls show the same Dialog again.
        if (dialog == null) {
            dialog = create();
        }
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog create() {
        // All sizes go through dp(), so 20 dp of padding is 60 px at density 3.
        int pad = dp(20);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad, pad, pad, pad);
        // The minimum width keeps the panel from shrinking to the spinner's size when the hint is
        // short or empty.
        panel.setMinimumWidth(dp(120));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(dialogBackgroundColor);
        bg.setCornerRadius(dp(8));
        panel.setBackground(bg);

        // The spinner is added only for ROTATE_CIRCLE. The hint is added in every case, even with
        // empty text, along with its 12 dp top margin.
        if (type == Z_TYPE.ROTATE_CIRCLE) {
            ProgressBar circle = new ProgressBar(context);
            circle.setIndeterminate(true);
            panel.addView(circle, new LinearLayout.LayoutParams(dp(40), dp(40)));
        }
        TextView hint = new TextView(context);
        hint.setText(hintText);
        hint.setTextColor(hintTextColor);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hint.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = dp(12);
        panel.addView(hint, hintParams);

        Dialog d = new Dialog(context);
        // The title feature must be requested before setContentView. Without it, the default
        // dialog title area would take space above the panel.
        d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        d.setContentView(panel);
        if (d.getWindow() != null) {
            // A transparent window background stops the default dialog frame from showing around
            // the rounded panel. getWindow can return null, so it is checked first.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        d.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return d;
    }

    private int dp(float value) {
        // applyDimension returns a float pixel value, and the cast truncates it: 12 dp at density
        // 2.625 is 31.5, giving 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
