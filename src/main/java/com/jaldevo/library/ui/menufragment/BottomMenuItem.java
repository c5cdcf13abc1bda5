/*
 * Holds one bottom-menu row: the text BottomMenuFragment shows and the listener it attaches to
 * that row. Both stay null until set.
 */
package com.jaldevo.library.ui.menufragment;

/** 底部菜单的一项：文字和点击监听 */
public class BottomMenuItem {

    private String text;
    private MenuItemOnClickListener menuItemOnClickListener;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MenuItemOnClickListener getMenuItemOnClickListener() {
        return menuItemOnClickListener;
    }

    public void setMenuItemOnClickListener(MenuItemOnClickListener menuItemOnClickListener) {
        this.menuItemOnClickListener = menuItemOnClickListener;
    }
}
