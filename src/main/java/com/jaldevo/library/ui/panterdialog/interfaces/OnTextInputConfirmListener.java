/*
 * Callback that receives the non-empty text when an input PanterDialog is confirmed.
 */
package com.jaldevo.library.ui.panterdialog.interfaces;

public interface OnTextInputConfirmListener {
    void onTextInputConfirmed(String text);
}
