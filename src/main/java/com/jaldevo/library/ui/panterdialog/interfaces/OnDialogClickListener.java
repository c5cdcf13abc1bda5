/*
 * Callback for a PanterDialog button, called with the dialog just before it is dismissed.
 */
package com.jaldevo.library.ui.panterdialog.interfaces;

import com.jaldevo.library.ui.panterdialog.PanterDialog;

public interface OnDialogClickListener {
    void onDialogButtonClicked(PanterDialog dialog);
}
