/*
 * Shows a list of menu entries in a dialog pinned to the bottom of the screen at full width, with
 * a cancel row that only dismisses it. The caller passes BottomMenuItem objects through
 * setMenuItems before the view is built. onCreateView turns each item into a TextView row, and a
 * click on that row goes to the item's listener.
 */
package com.jaldevo.library.ui.menufragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jaldevo.library.R;

import java.util.ArrayList;
import java.util.List;

/** 从底部弹出的菜单：每项一行，最下面是“取消” */
public class BottomMenuFragment extends DialogFragment {

    /**
     * Starts empty, so a view built without any setMenuItems call holds only the cancel row.
     * setMenuItems keeps the caller's list object itself, and the list is read when onCreateView
     * runs.
     */
    private List<BottomMenuItem> menuItems = new ArrayList<>();

    public void setMenuItems(List<BottomMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.bottom_menu_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_menu_fragment, container, false);
        LinearLayout list = view.findViewById(R.id.bottom_menu_list);
        for (BottomMenuItem item : menuItems) {
            // Inflating with the list as parent but attachToRoot false gives the row LinearLayout
            // layout params. addView below then attaches it, so rows appear in list order.
            TextView itemView = (TextView) inflater.inflate(R.layout.bottom_menu_item, list, false);
            itemView.setText(item.getText());
            // An item with no listener set passes null here, so its row ignores clicks and the
            // menu stays open. Closing on an item click comes from MenuItemOnClickListener.
            itemView.setOnClickListener(item.getMenuItemOnClickListener());
            list.addView(itemView);
        }
        view.findViewById(R.id.bottom_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists by then. The window is moved to the
        // bottom and stretched to full width, with its height wrapping the content.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
