/*
 * Checks the app-update and payment calls of the page bridge against a MockWebServer under
 * Robolectric. Before the activity opens, open points the shared base address and app download
 * address in CommonConstants at the server, so each request the code makes lands there and
 * takeRequest can inspect it. The update test follows the whole flow: the version check, the offer
 * dialog, the click, the apk download, the install-permission request and the install intent. The
 * payment tests check the order request and the refusals.
 */
package com.jaldevo.library.wbkit.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.jaldevo.library.R;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.library.wbkit.ContainerH5ActivityTest;
import com.jaldevo.start.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** base.checkUpdate and base.payAmount, called by the page against a local server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJsApiTest {

    private final MockWebServer server = new MockWebServer();
    private ContainerH5Activity activity;
    private Page page;

    @Before
    public void open() throws Exception {
        server.start();
        // These fields are static and are set before the activity opens, so the code sees this
        // test's server; each test overwrites the previous test's values.
        CommonConstants.WEB_URL = server.url("/").toString();
        CommonConstants.APP_DOWNLOAD_URL = server.url("/download/app.apk").toString();
        activity = ContainerH5ActivityTest.open("file:///android_asset/jswebview.html", "t", "");
        page = Page.of(activity);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void newerAppVersionShowsDialogThenDownloadsAndInstallsTheApk() throws Exception {
        // versionCode 99 must count as newer than the running app, which makes the offer dialog
        // appear; the second response is the apk body.
        server.enqueue(new MockResponse().setBody(
                "{\"code\":0,\"message\":\"ok\",\"result\":{\"versionCode\":99,\"versionName\":\"V2.0.0\",\"versionInfo\":\"提速\"}}"));
        server.enqueue(new MockResponse().setBody("APK-BYTES"));
        // Each headerParam entry must become a request header, as the X-Channel check below shows.
        page.call("base.checkUpdate", "{\"api\":\"" + server.url("/app/version")
                + "\",\"headerParam\":[{\"name\":\"X-Channel\",\"value\":\"store\"}],\"showToast\":true}");

        RecordedRequest check = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/app/version", check.getPath());
        assertEquals("store", check.getHeader("X-Channel"));
        // The dialog appears only after the response arrives, so the test polls until it is
        // showing.
        Page.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("更新版本：V2.0.0", ((TextView) offer.findViewById(R.id.panter_info2)).getText().toString());
        offer.findViewById(R.id.panter_update).performClick();
        // Runs pending main-thread work so that the click's download starts.
        Page.idle();

        assertEquals("/download/app.apk", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        ShadowActivity shadow = shadowOf(activity);
        // Polls for the ACTION_VIEW install intent; the last segment of its data must name the
        // downloaded apk in the sandbox files folder.
        Page.await(() -> shadow.peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadow.peekNextStartedActivity().getAction()));
        Intent install = shadow.peekNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        String apk = install.getData().getLastPathSegment();
        assertTrue(apk.endsWith(".apk"));
        assertEquals("APK-BYTES", new String(Files.readAllBytes(
                new File(FileUtils.getSandboxFilePath(activity), apk).toPath()), StandardCharsets.UTF_8));
        // before that, the install permission was asked for (Android 8+, not granted here)
        boolean asked = false;
        // Drains every intent started for a result and looks for the unknown-sources settings
        // screen with the install request code.
        for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
            asked |= Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(r.intent.getAction())
                    && r.requestCode == CommonConstants.REQUEST_CODE_INSTALL;
        }
        assertTrue(asked);
        // The offer dialog must be closed once the update is under way.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutApiTheBaseAddressIsAskedAndNoNewerVersionWithShowToastSaysSo() throws Exception {
        // versionCode 1 is not newer, so no dialog shows and, because showToast is true, the
        // up-to-date toast appears.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"versionCode\":1}}"));
        page.call("base.checkUpdate", "{\"showToast\":true}");
        // With no api field the request goes to the base address, here the server's root.
        assertEquals("/", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        Page.await(() -> ShadowToast.shownToastCount() > 0);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("当前已是最新版本", toast.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payAmountPostsTheOrderAndARefusedOrderAnswersThePage() throws Exception {
        // The server refuses the order with code 500 and no data.
        server.enqueue(new MockResponse().setBody("{\"code\":500,\"data\":null}"));
        String cb = page.callAsync("base.payAmount", "{\"amount\":\"9.90\"}");

        RecordedRequest order = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", order.getMethod());
        assertEquals("/front/despositOrder/v2/create", order.getPath());
        assertEquals("{\"amount\":\"9.90\"}", order.getBody().readUtf8());
        String answer = page.answer(cb);
        // The refusal reaches the page as code "1" with msg OK.
        assertTrue(answer, answer.contains("\"code\":\"1\"") && answer.contains("\"msg\":\"OK\""));
        // Only the order request was made: a refused order asks for no payment address.
        assertEquals("no pay address asked", 1, server.getRequestCount());
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        // An empty amount is refused before anything is sent, so the server sees no request.
        String cb = page.callAsync("base.payAmount", "{\"amount\":\"\"}");
        assertTrue(page.answer(cb).contains("金额不为空"));
        assertEquals(0, server.getRequestCount());
    }
}
