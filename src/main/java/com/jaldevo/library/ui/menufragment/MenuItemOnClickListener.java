/*
 * Click handler for a bottom-menu row. It first closes the owning BottomMenuFragment if that
 * fragment is still attached, then passes the clicked view and its BottomMenuItem to the
 * subclass's onClickMenuItem.
 */
package com.jaldevo.library.ui.menufragment;

import android.view.View;

/** 菜单项点击：先关闭底部菜单，再回调 onClickMenuItem */
public abstract class MenuItemOnClickListener implements View.OnClickListener {

    private final BottomMenuFragment bottomMenuFragment;
    private final BottomMenuItem menuItem;

    public MenuItemOnClickListener(BottomMenuFragment bottomMenuFragment, BottomMenuItem menuItem) {
        this.bottomMenuFragment = bottomMenuFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        // The isAdded check skips dismissing a fragment that is not attached, but the item
        // callback runs in either case.
        if (bottomMenuFragment != null && bottomMenuFragment.isAdded()) {
            bottomMenuFragment.dismiss();
        }
        onClickMenuItem(v, menuItem);
    }

    public abstract void onClickMenuItem(View v, BottomMenuItem menuItem);
}
