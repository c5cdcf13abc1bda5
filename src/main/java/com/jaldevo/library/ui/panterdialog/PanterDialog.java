/*
 * Builds a rounded dialog whose parts (header image, title, message, three info lines, input box,
 * three buttons) are shown or hidden by chained setters that all return the same dialog. The
 * positive button's handler is fixed in the constructor and reads dialogType, emptyErrorText and
 * both listeners at click time, so those setters can be called in any order before show(). The
 * negative and update buttons get their handlers when set. Each of them calls its listener with
 * this dialog and then dismisses it.
 */
package com.jaldevo.library.ui.panterdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevo.library.R;
import com.jaldevo.library.ui.panterdialog.enums.Animation;
import com.jaldevo.library.ui.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.library.ui.panterdialog.interfaces.OnTextInputConfirmListener;

/**
 * 链式设置的对话框：普通提示（标题、内容、确定/取消）、输入框（空内容提示错误且不关闭）、更新提示（头图、三行信息、更新按钮）。
 * 按钮点击时回调监听并关闭对话框。
 */
public class PanterDialog extends Dialog {

    private final LinearLayout root;
    private final ImageView header;
    private final TextView title;
    private final TextView message;
    private final TextView info1;
    private final TextView info2;
    private final TextView info3;
    private final EditText input;
    private final TextView inputError;
    private final Button negative;
    private final Button positive;
    private final Button update;

    /**
     * Read by the positive click handler. It stays null unless setDialogType or input sets it.
     */
    private DialogType dialogType;
    private String emptyErrorText;
    private OnDialogClickListener positiveListener;
    private OnTextInputConfirmListener inputListener;

    public PanterDialog(Context context) {
        super(context, R.style.panter_dialog);
        setContentView(R.layout.panter_dialog);
        // A transparent window background lets only root's rounded background from setRadius show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        root = findViewById(R.id.panter_root);
        header = findViewById(R.id.panter_header);
        title = findViewById(R.id.panter_title);
        message = findViewById(R.id.panter_message);
        info1 = findViewById(R.id.panter_info1);
        info2 = findViewById(R.id.panter_info2);
        info3 = findViewById(R.id.panter_info3);
        input = findViewById(R.id.panter_input);
        inputError = findViewById(R.id.panter_input_error);
        negative = findViewById(R.id.panter_negative);
        positive = findViewById(R.id.panter_positive);
        update = findViewById(R.id.panter_update);

        // Constructor defaults: the default title size, no header image, and 8 dp corners.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, PanterdialogConstants.DEFAULT_TITLE_SIZE);
        setHeaderBackground(PanterdialogConstants.NO_BACKGROUND);
        setRadius(8);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In INPUT mode, empty text shows the error line and returns without dismissing.
                // For example, "" shows emptyErrorText and the dialog stays open, while "abc"
                // calls onTextInputConfirmed("abc") and then closes it.
                if (dialogType == DialogType.INPUT) {
                    String text = input.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        inputError.setText(emptyErrorText);
                        inputError.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (inputListener != null) {
                        inputListener.onTextInputConfirmed(text);
                    }
                    dismiss();
                } else {
                    clicked(positiveListener);
                }
            }
        });
    }

    public PanterDialog setTitle(String text) {
        return text(title, text);
    }

    public PanterDialog setMessage(String text) {
        return text(message, text);
    }

    public PanterDialog setInfo1(String text) {
        return text(info1, text);
    }

    public PanterDialog setInfo2(String text) {
        return text(info2, text);
    }

    /** 更新说明，可含 HTML 换行 */
    public PanterDialog setInfo3(String text) {
        // Html.fromHtml gets "" instead of null. The line is hidden when the text is null or
        // empty.
        info3.setText(Html.fromHtml(text == null ? "" : text));
        info3.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PanterDialog setPositive(String text) {
        return setPositive(text, null);
    }

    public PanterDialog setPositive(String text, OnDialogClickListener listener) {
        // The listener is only stored here; the constructor's handler picks it up at click time,
        // so a later call replaces it. Null or empty text falls back to the panter_confirm string.
        positiveListener = listener;
        positive.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.panter_confirm) : text);
        positive.setVisibility(View.VISIBLE);
        return this;
    }

    public PanterDialog setNegative(String text) {
        return setNegative(text, null);
    }

    public PanterDialog setNegative(String text, final OnDialogClickListener listener) {
        negative.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.panter_cancel) : text);
        negative.setVisibility(View.VISIBLE);
        // Each call replaces the negative button's handler. A null listener makes the button just
        // dismiss.
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked(listener);
            }
        });
        return this;
    }

    /** 更新按钮 */
    public PanterDialog setUpdate(final OnDialogClickListener listener) {
        update.setVisibility(View.VISIBLE);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked(listener);
            }
        });
        return this;
    }

    public PanterDialog setDialogType(DialogType type) {
        dialogType = type;
        int visibility = type == DialogType.INPUT ? View.VISIBLE : View.GONE;
        input.setVisibility(visibility);
        // Switching to INPUT makes sure a positive button is visible, because that button's
        // handler is where input is confirmed. It gets default text and no listener. Other types
        // hide the input box and leave the positive button as it is.
        if (visibility == View.VISIBLE && positive.getVisibility() != View.VISIBLE) {
            setPositive(null);
        }
        return this;
    }

    /** 输入框：确认时内容为空则显示 emptyErrorText 并保持打开，否则回调输入内容 */
    public PanterDialog input(String hint, String defaultText, String emptyErrorText, OnTextInputConfirmListener listener) {
        // setDialogType runs first so a visible positive button is ensured. The hint, starting
        // text, error text and listener are then stored for the positive handler.
        setDialogType(DialogType.INPUT);
        input.setHint(hint);
        input.setText(defaultText);
        this.emptyErrorText = emptyErrorText;
        inputListener = listener;
        return this;
    }

    public PanterDialog setHeaderBackground(int resId) {
        // NO_BACKGROUND hides the header. Any other value is used as a drawable resource id.
        if (resId == PanterdialogConstants.NO_BACKGROUND) {
            header.setVisibility(View.GONE);
        } else {
            header.setImageResource(resId);
            header.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /** 圆角，单位 dp */
    public PanterDialog setRadius(int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(PanterdialogConstants.DEFAULT_COLOR);
        // Converts dp to pixels, so at density 3 a radius of 8 gives 24 px corners.
        // setClipToOutline keeps child views such as the header inside the rounded corners.
        background.setCornerRadius(radius * getContext().getResources().getDisplayMetrics().density);
        root.setBackground(background);
        root.setClipToOutline(true);
        return this;
    }

    public PanterDialog withAnimation(Animation animation) {
        // Only SLIDE sets a window animation; otherwise the window keeps its default.
        if (animation == Animation.SLIDE) {
            getWindow().setWindowAnimations(R.style.panter_slide_animation);
        }
        return this;
    }

    public PanterDialog isCancelable(boolean cancelable) {
        // Back-key cancelling and outside-touch cancelling are always set to the same value.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    private PanterDialog text(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view, so unused parts take no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    private void clicked(OnDialogClickListener listener) {
        // The listener runs before dismiss, while the dialog and its views are still showing.
        if (listener != null) {
            listener.onDialogButtonClicked(this);
        }
        dismiss();
    }
}
