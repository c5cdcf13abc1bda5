package com.jaldevo.library.wbkit.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevo.library.R;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.start.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** J4 base.checkUpdate and base.payAmount, called by the page against a local server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJsApiTest {

    private final MockWebServer server = new MockWebServer();
    private ContainerH5Activity activity;
    private Page page;

    @Before
    public void open() throws Exception {
        server.start();
        CommonConstants.WEB_URL = server.url("/").toString();
        CommonConstants.APP_DOWNLOAD_URL = server.url("/download/app.apk").toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerH5Activity.class)
                .putExtra("url", "file:///android_asset/jswebview.html").putExtra("name", "t");
        activity = Robolectric.buildActivity(ContainerH5Activity.class, intent).setup().get();
        page = Page.of(activity);
        page.clearScripts();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Page.idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private String scriptsAfter(final String cb) throws InterruptedException {
        await(() -> String.join("\n", page.scripts()).contains(cb));
        return String.join("\n", page.scripts()).replace("\\", "");
    }

    /** ToastUtils shows its text in a custom view. */
    private static String toastText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = toastText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void newerAppVersionShowsDialogThenDownloadsAndInstallsTheApk() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"code\":0,\"message\":\"ok\",\"result\":{\"versionCode\":99,\"versionName\":\"2.0.0\",\"versionInfo\":\"提速\"}}"));
        server.enqueue(new MockResponse().setBody("APK-BYTES"));
        page.call("base.checkUpdate", "{\"api\":\"" + server.url("/app/version")
                + "\",\"headerParam\":[{\"name\":\"X-Channel\",\"value\":\"store\"}],\"showToast\":true}");

        RecordedRequest check = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/app/version", check.getPath());
        assertEquals("store", check.getHeader("X-Channel"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("更新版本：V2.0.0", ((TextView) offer.findViewById(R.id.panter_info2)).getText().toString());
        offer.findViewById(R.id.panter_update).performClick();
        Page.idle();

        assertEquals("/download/app.apk", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadow.peekNextStartedActivity().getAction()));
        Intent install = shadow.peekNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        String apk = install.getData().getLastPathSegment();
        assertTrue(apk.endsWith(".apk"));
        assertEquals("APK-BYTES", new String(Files.readAllBytes(
                new File(FileUtils.getSandboxFilePath(activity), apk).toPath()), StandardCharsets.UTF_8));
        // before that, the install permission was asked for (Android 8+, not granted here)
        boolean asked = false;
        for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
            asked |= Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(r.intent.getAction())
                    && r.requestCode == CommonConstants.REQUEST_CODE_INSTALL;
        }
        assertTrue(asked);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noNewerVersionWithShowToastSaysSo() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"versionCode\":1}}"));
        page.call("base.checkUpdate", "{\"api\":\"" + server.url("/app/version") + "\",\"showToast\":true}");
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("当前已是最新版本", toastText(ShadowToast.getLatestToast().getView()));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payAmountPostsOrderThenPayAddressFailureReachesThePage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"data\":{\"orderNo\":\"A1\"}}}"));
        String cb = page.callAsync("base.payAmount", "{\"amount\":\"9.90\"}");

        RecordedRequest order = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", order.getMethod());
        assertEquals("/front/despositOrder/v2/create", order.getPath());
        assertEquals("{\"amount\":\"9.90\"}", order.getBody().readUtf8());
        String answer = scriptsAfter(cb);
        // the failure comes from the fixed pay address, not from the order answer (whose message is "OK")
        assertTrue(answer.contains("\"code\":\"1\""));
        assertFalse(answer.contains("\"msg\":\"OK\""));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        String cb = page.callAsync("base.payAmount", "{\"amount\":\"\"}");
        assertTrue(scriptsAfter(cb).contains("金额不为空"));
        assertEquals(0, server.getRequestCount());
    }
}
