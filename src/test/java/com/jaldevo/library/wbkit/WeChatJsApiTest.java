/*
 * Drives the share, mini-program jump and customer-service calls of the page bridge under
 * Robolectric, where no WeChat app is installed, and checks the message each call returns. One
 * page is opened on the bundled jswebview.html asset for each test instance, and msg sends a call,
 * reads its reply, requires code "1", and returns the reply's msg.
 */
package com.jaldevo.library.wbkit;

import static com.jaldevo.library.wbkit.ContainerH5ActivityTest.open;
import static com.jaldevo.library.wbkit.ContainerH5ActivityTest.reply;
import static org.junit.Assert.assertEquals;

import com.jaldevo.start.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** base.wxShare / jumpMini / wxService through the real WeChat SDK, on a device without WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WeChatJsApiTest {
    private final Page page = Page.of(open("file:///android_asset/jswebview.html", "", ""));

    private String msg(String method, String json) throws Exception {
        JSONObject res = (JSONObject) reply(page, page.callAsync(method, json));
        assertEquals("1", res.getString("code"));
        return res.getString("msg");
    }

    @Test
    public void emptyParametersAreRefusedAndWithoutWeChatTheCallsAskToInstallIt() throws Exception {
        // Each pair first leaves out a field the call needs (url, appId, or the service url),
        // which is refused as invalid, and then sends the call in full, which passes the check and
        // stops because the app is not installed.
        assertEquals("参数不合法", msg("base.wxShare", "{\"title\":\"t\"}"));
        assertEquals("安装微信后分享", msg("base.wxShare", "{\"url\":\"http://localhost:8080/a\",\"title\":\"t\"}"));
        assertEquals("参数不合法", msg("base.jumpMini", "{\"path\":\"pages/index\"}"));
        assertEquals("安装微信后跳转", msg("base.jumpMini", "{\"appId\":\"gh_0123\",\"path\":\"pages/index\"}"));
        assertEquals("客服不存在", msg("base.wxService", "{\"corpId\":\"ww01\"}"));
        assertEquals("安装微信后咨询客服", msg("base.wxService", "{\"corpId\":\"ww01\",\"url\":\"https://work.weixin.qq.com/kfid/x\"}"));
    }
}
