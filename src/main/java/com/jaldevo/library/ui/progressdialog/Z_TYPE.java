package com.jaldevo.library.ui.progressdialog;

/**
 * Kinds of loading indicator a ZLoadingDialog shows.
 */
public enum Z_TYPE {
    /** a spinning circle */
    ROTATE_CIRCLE
}
