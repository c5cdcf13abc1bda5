/*
 * Checks the base.* bridge APIs as a page calls them on a new ContainerH5Activity. Synchronous
 * calls go through page.call, which returns the reply JSON; the asynchronous ones use callAsync
 * and read the value handed to the callback through ContainerH5ActivityTest.reply.
 */
package com.jaldevo.library.wbkit;

import static com.jaldevo.library.wbkit.ContainerH5ActivityTest.open;
import static com.jaldevo.library.wbkit.ContainerH5ActivityTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.jaldevo.start.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The base.* APIs the container answers, as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class ContainerBaseApiTest {
    private final ContainerH5Activity activity = open("file:///android_asset/jswebview.html", "", "");
    private final Page page = Page.of(activity);

    @Test
    public void versionIsTheAppAndBundleVersion() throws Exception {
        // base.version answers at once, and its data field is itself a JSON string, so it is
        // parsed a second time.
        JSONObject ret = new JSONObject(page.call("base.version", "{}"));
        JSONObject version = new JSONObject(ret.getString("data"));
        // The expected version, bundle code and name belong to the app build the tests run
        // against.
        assertEquals("V1.0.6", version.getString("version"));
        assertEquals(1, version.getInt("distVersionCode"));
        assertEquals("数字交易", version.getString("name"));
    }

    @Test
    public void appInfo() throws Exception {
        // appInfo answers through a callback, so the value is found in the scripts rather than in
        // the return value.
        JSONObject res = (JSONObject) reply(page, page.callAsync("base.appInfo", "{}"));
        JSONObject info = new JSONObject(res.getString("data"));
        assertEquals("Android", info.getString("sys"));
        assertEquals("7", info.getString("versionCode"));
        assertEquals(1, info.getInt("distVersionCode"));
    }

    @Test
    public void toast() {
        page.call("base.toast", "{\"toast\":\"你好\"}");
        // ToastUtils shows its own view; the text is in its message view
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("你好", message.getText().toString());
    }

    @Test
    public void loadingShowAndClose() {
        // loadingShow and loadingClose act on the same dialog instance, so the dialog shown first
        // is the one checked after closing.
        page.call("base.loadingShow", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        page.call("base.loadingClose", "{}");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storageKeepsValuesAndRefusesAnEmptyKey() throws Exception {
        // setStorage reports code "0", and a later getStorage with the same key returns the stored
        // value in data.
        JSONObject set = (JSONObject) reply(page, page.callAsync("base.setStorage", "{\"key\":\"city\",\"value\":\"杭州\"}"));
        assertEquals("0", set.getString("code"));
        JSONObject got = (JSONObject) reply(page, page.callAsync("base.getStorage", "{\"key\":\"city\"}"));
        assertEquals("杭州", got.getString("data"));
        // An empty key is answered with code "1" instead of a value.
        assertEquals("1", ((JSONObject) reply(page, page.callAsync("base.getStorage", "{\"key\":\"\"}"))).getString("code"));
    }

    @Test
    public void clearWebCacheClearsTheHistory() throws Exception {
        JSONObject res = (JSONObject) reply(page, page.callAsync("base.clearWebCache", "{}"));
        assertEquals("0", res.getString("code"));
        // The reply arrives first; clearing the history is checked only after the main looper runs
        // its tasks due within one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(activity.webView).wasClearHistoryCalled());
    }
}
