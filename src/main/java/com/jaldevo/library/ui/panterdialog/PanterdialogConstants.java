/*
 * Integer constants for the dialog package: no-background and no-logo markers, a default color and
 * a default title size.
 */
package com.jaldevo.library.ui.panterdialog;

public class PanterdialogConstants {

    public static final int NO_BACKGROUND = -1111;
    public static final int NO_LOGO = -1112;
    /** dialog的默认背景色 */
    public static final int DEFAULT_COLOR = -1;
    /** 标题的默认大小 */
    public static final int DEFAULT_TITLE_SIZE = 17;

}
