/*
 * Checks the bar.* APIs on a ContainerH5Activity opened with a title, reading the toolbar views
 * after each call. Each call changes the views directly, and the right button click is checked
 * through the script it sends to the page.
 */
package com.jaldevo.library.wbkit;

import static com.jaldevo.library.wbkit.ContainerH5ActivityTest.open;
import static com.jaldevo.library.wbkit.ContainerH5ActivityTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.start.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bar.* APIs on a ContainerH5Activity, as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class ContainerToolbarTest {
    private final ContainerH5Activity activity = open("file:///android_asset/jswebview.html", "标题", "");
    private final Page page = Page.of(activity);

    @Test
    public void setTitle() {
        // Size and colour are passed as strings; "#ff0000" is expected to come out as Color.RED.
        page.call("bar.setTitle", "{\"title\":\"新标题\",\"fontSize\":\"20\",\"fontColor\":\"#ff0000\"}");
        assertEquals("新标题", activity.toolbarTitleTextView.getText().toString());
        // Both title views get the new text, the one in the toolbar and its fake copy.
        assertEquals("新标题", activity.toolbarTitleTextView_fake.getText().toString());
        assertEquals(Color.RED, activity.toolbarTitleTextView.getCurrentTextColor());
    }

    @Test
    public void setVisible() {
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        // visible false hides the toolbar with GONE, and true shows it again.
        page.call("bar.setVisible", "{\"visible\":false}");
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        page.call("bar.setVisible", "{\"visible\":true}");
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    @Test
    public void setBgColor() {
        page.call("bar.setBgColor", "{\"color\":\"#00ff00\"}");
        // The colour string becomes a ColorDrawable on the toolbar layout, "#00ff00" giving
        // Color.GREEN.
        assertEquals(Color.GREEN, ((ColorDrawable) activity.toolbarLl.getBackground()).getColor());
    }

    @Test
    public void setRightBtnCallsThePageWhenClicked() {
        page.call("bar.setRightBtn", "{\"title\":\"分享\",\"visible\":true,\"callback\":\"onShare\"}");
        assertEquals(View.VISIBLE, activity.rightTvBtn.getVisibility());
        assertEquals("分享", activity.rightTvBtn.getText().toString());
        // Clears the scripts first so the click's script is the first one left.
        page.clearScripts();
        activity.rightTvBtn.performClick();
        Page.idle();
        // The click calls the page's _handleMessageFromNative with the callback name as the
        // method, a callback id and an empty JSON array as data.
        assertEquals("window._handleMessageFromNative({\"method\":\"onShare\",\"callbackId\":1,\"data\":\"[]\"})",
                page.scripts().get(0));
    }

    @Test
    public void getHeightIsTheStatusBarOrAtLeast30() throws Exception {
        // statusHeght is a shared static: at 0 the reply is raised to 30, and at 66 it is passed
        // on unchanged.
        CommonConstants.statusHeght = 0;
        assertEquals(30, ((JSONObject) reply(page, page.callAsync("bar.getHeight", "{}"))).getInt("data"));
        CommonConstants.statusHeght = 66;
        assertEquals(66, ((JSONObject) reply(page, page.callAsync("bar.getHeight", "{}"))).getInt("data"));
    }

    @Test
    public void immersiveAndBack() {
        // Immersive mode sets the fullscreen layout flag and shows the fake bar in place of the
        // toolbar layout; closeImmersive clears the flag and swaps the bars back.
        page.call("bar.setImmersive", "{}");
        View decor = activity.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, activity.fakeBarLl.getVisibility());
        assertEquals(View.GONE, activity.toolbarLl.getVisibility());
        page.call("bar.closeImmersive", "{}");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        assertEquals(View.GONE, activity.fakeBarLl.getVisibility());
        assertEquals(View.VISIBLE, activity.toolbarLl.getVisibility());
    }
}
