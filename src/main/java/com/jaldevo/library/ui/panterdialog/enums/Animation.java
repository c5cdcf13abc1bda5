/*
 * Window animations accepted by PanterDialog.withAnimation. SLIDE selects the slide style.
 */
package com.jaldevo.library.ui.panterdialog.enums;

/** 对话框出现/消失的动画 */
public enum Animation {
    SLIDE
}
