/*
 * Dialog kinds for PanterDialog. Only INPUT changes its behaviour.
 */
package com.jaldevo.library.ui.panterdialog;

/** 对话框类型：INPUT 为带输入框的对话框 */
public enum DialogType {
    INPUT
}
