/*
 * Builds a non-cancelable dialog from a fixed layout. Its title and message text are stored by
 * chainable setters and copied into the views by onCreate, so they must be set before the dialog
 * is first created.
 */
package com.jaldevo.library.ui.panterdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaldevo.library.R;

public class PermissonDialog extends Dialog {

    public PermissonDialog(Context context) {
        super(context, R.style.alert_tip_dialog);
        this.context = context;

    }

    private String mContentText;
    private String mTipText;
    private Context context;
    public Button sureButton;
    /**
     * Both buttons stay null until onCreate has run.
     */
    public Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_dialog);
        // Back press and outside touches do not dismiss it; only code can.
        setCancelable(false);
        getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        initView();
    }

    /**
     * 初始化按钮
     */
    private void initView() {
        closeButton = findViewById(R.id.btn_negative_custom_dialog);
        sureButton = findViewById(R.id.btn_positive_custom_dialog);
        TextView tipTextView = findViewById(R.id.tv_title_custom_dialog);
        TextView contentTextView = findViewById(R.id.tv_message_custom_dialog);

        // A null or empty text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mTipText)) {
            tipTextView.setText(mTipText);
        }
        if (!TextUtils.isEmpty(mContentText)) {
            contentTextView.setText(mContentText);
        }
    }

    /**
     * 设置提示文本
     */
    public PermissonDialog setTipText(String tipText) {
        // Only stored here; once onCreate has run, later calls do not change the shown text.
        mTipText = tipText;
        return this;
    }

    /**
     * 设置内容文本
     */
    public PermissonDialog setContentText(String contentText) {
        mContentText = contentText;
        return this;
    }

}
