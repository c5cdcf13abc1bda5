/*
 * Checks the native.* calls for face verification, the param call and the IP address, each made
 * asynchronously from the page. The answer helper makes the call and returns the value the
 * callback received. The network tests set the active connection, and for Wi-Fi the connection
 * info, on Robolectric shadows before each call.
 */
package com.jaldevo.library.wbkit;

import static com.jaldevo.library.wbkit.ContainerH5ActivityTest.open;
import static com.jaldevo.library.wbkit.ContainerH5ActivityTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jaldevo.start.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** the native.* calls for face verification and addresses, as the page makes them. */
@RunWith(RobolectricTestRunner.class)
public class NativeJsApiTest {
    private final ContainerH5Activity activity = open("file:///android_asset/jswebview.html", "", "");
    private final Page page = Page.of(activity);

    private JSONObject answer(String method, String json) throws Exception {
        return (JSONObject) reply(page, page.callAsync(method, json));
    }

    @Test
    public void aliParamAnswersThePage() throws Exception {
        // getAliParam answers with code "0".
        assertEquals("0", answer("native.getAliParam", "{}").getString("code"));
    }

    @Test
    public void faceVerificationNeedsACertifyIdAndCannotScanHere() throws Exception {
        // Both verification calls reject a missing certifyId with code "1" and the same message.
        for (String method : new String[]{"native.aliVerifyPerson", "native.aliMultiFactor"}) {
            JSONObject res = answer(method, "{}");
            assertEquals("1", res.getString("code"));
            assertEquals("certifyId不能为空", res.getString("msg"));
        }
        JSONObject person = answer("native.aliVerifyPerson", "{\"certifyId\":\"sha01\"}");
        assertEquals("1", person.getString("code"));
        // With a certifyId, face verification cannot run under Robolectric, so the reply is a
        // failure whose message begins with code 1003.
        assertTrue(person.getString("msg"), person.getString("msg").startsWith("认证失败\ncode: 1003\nreason: 此处无法刷脸"));
        JSONObject multi = answer("native.aliMultiFactor", "{\"certifyId\":\"sha01\"}");
        // The multi-factor call with a certifyId ends with code "1" and an interrupted message.
        assertEquals("1", multi.getString("code"));
        assertEquals("验证中断", multi.getString("msg"));
    }

    @Test
    public void ipAddressIsTheWifiAddressOrNoConnection() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets an active, connected Wi-Fi network so the address is taken from the Wi-Fi
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        JSONObject res = answer("native.getIPAddress", "{}");
        assertEquals("0", res.getString("code"));
        assertEquals("192.168.1.23", res.getString("data"));

        // With no active network the reply is code "1" and a no-connection message instead of an
        // address.
        shadowOf(cm).setActiveNetworkInfo(null);
        res = answer("native.getIPAddress", "{}");
        assertEquals("1", res.getString("code"));
        assertEquals("获取失败：没有网络连接", res.getString("data"));
    }

    /**
     * Makes a connected network of the given type the active one, without any Wi-Fi connection
     * info.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void ipAddressOnMobileDataAnswersOnce() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        String cb = page.callAsync("native.getIPAddress", "{}");
        // On mobile data the callback is called exactly once, neither skipped nor repeated.
        assertEquals(1, page.scripts().stream().filter(s -> s.startsWith(cb + "(")).count());
    }

    @Test
    public void ipAddressOnEthernetAnswers() throws Exception {
        network(ConnectivityManager.TYPE_ETHERNET);
        // On ethernet only the presence of a code is checked, whatever address is returned.
        assertTrue(answer("native.getIPAddress", "{}").has("code"));
    }
}
