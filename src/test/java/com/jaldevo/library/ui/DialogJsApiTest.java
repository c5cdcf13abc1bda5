/*
 * Calls the page's base.alert and base.bottomPopup bridge methods on a container opened at the
 * local jswebview page, then inspects the dialogs they show. Each button tap must close its dialog
 * and run only the callback named for that button, and that name then appears among the scripts
 * sent to the page. The input variant must refuse empty text and pass typed text on. The bottom
 * menu fragment lists one row per menu and is gone after a pick. An empty menu list answers the
 * async callback with code 1 and shows nothing.
 */
package com.jaldevo.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jaldevo.library.R;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.library.wbkit.ContainerH5ActivityTest;
import com.jaldevo.start.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** base.alert and base.bottomPopup as the H5 page calls them. */
@RunWith(RobolectricTestRunner.class)
public class DialogJsApiTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh container and page.
     */
    private final ContainerH5Activity activity = ContainerH5ActivityTest.open("file:///android_asset/jswebview.html", "t", "");
    private final Page page = Page.of(activity);

    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void alertShowsMessageAndEachButtonCallsItsCallback() {
        // Type 0 is the plain alert: a title, a message, two button labels and a callback for each
        // button.
        String args = "{\"type\":0,\"title\":\"提示\",\"message\":\"确认删除？\",\"positiveInfo\":\"好\","
                + "\"negativeInfo\":\"不\",\"callback\":\"onOk\",\"negativeCallback\":\"onNo\"}";
        page.call("base.alert", args);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", text(dialog, R.id.panter_title).getText().toString());
        assertEquals("确认删除？", text(dialog, R.id.panter_message).getText().toString());
        assertEquals("不", text(dialog, R.id.panter_negative).getText().toString());
        text(dialog, R.id.panter_positive).performClick();
        Page.idle();
        assertFalse(dialog.isShowing());
        // Only the tapped button's callback may have reached the page.
        assertTrue(page.allScripts().contains("onOk"));
        assertFalse(page.allScripts().contains("onNo"));

        // The first dialog is closed, so a second alert is shown to test the negative button.
        page.call("base.alert", args);
        Dialog second = ShadowDialog.getLatestDialog();
        text(second, R.id.panter_negative).performClick();
        Page.idle();
        assertFalse(second.isShowing());
        assertTrue(page.allScripts().contains("onNo"));
    }

    @Test
    public void inputAlertRefusesEmptyTextAndHandsOverTheText() {
        // Type 1 adds an input field with a hint and an error text for empty submission.
        page.call("base.alert", "{\"type\":1,\"title\":\"昵称\",\"positiveInfo\":\"提交\",\"callback\":\"onText\","
                + "\"hint\":\"请输入\",\"emptyErrorText\":\"不能为空\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.panter_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals("请输入", input.getHint().toString());

        // Submitting with the field empty shows the error text, keeps the dialog open and sends no
        // callback.
        text(dialog, R.id.panter_positive).performClick();
        TextView error = text(dialog, R.id.panter_input_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("不能为空", error.getText().toString());
        assertTrue(dialog.isShowing());
        assertFalse(page.allScripts().contains("onText"));

        input.setText("小明");
        text(dialog, R.id.panter_positive).performClick();
        Page.idle();
        assertFalse(dialog.isShowing());
        assertTrue(page.allScripts().contains("onText"));
        // The typed text reaches the page together with the callback name.
        assertTrue(page.allScripts().contains("小明"));
    }

    @Test
    public void bottomPopupListsMenusAndAPickCallsThatMenusCallback() {
        page.callAsync("base.bottomPopup", "{\"menus\":[{\"title\":\"分享\",\"callback\":\"onShare\"},"
                + "{\"title\":\"删除\",\"callback\":\"onDelete\"}]}");
        // The menu is found by the tag it is added under.
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment");
        LinearLayout list = menu.getDialog().findViewById(R.id.bottom_menu_list);
        assertEquals(2, list.getChildCount());
        assertEquals("分享", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("删除", ((TextView) list.getChildAt(1)).getText().toString());

        // Picking the second row must run only its callback and remove the fragment.
        list.getChildAt(1).performClick();
        Page.idle();
        assertTrue(page.allScripts().contains("onDelete"));
        assertFalse(page.allScripts().contains("onShare"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment") == null);
    }

    @Test
    public void bottomPopupWithoutMenusAnswersCode1() {
        // callAsync returns the callback id that the answer script must carry.
        String cb = page.callAsync("base.bottomPopup", "{\"menus\":[]}");
        assertTrue(page.allScripts(), page.allScripts().contains(cb));
        // Each assertion prints all scripts on failure; the answer must carry code "1" as a
        // string.
        assertTrue(page.allScripts(), page.allScripts().contains("\"code\":\"1\""));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment") == null);
    }
}
