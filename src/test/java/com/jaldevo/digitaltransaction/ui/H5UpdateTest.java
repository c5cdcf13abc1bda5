/*
 * Tests the main screen's H5 bundle update against a local MockWebServer whose url replaces
 * DIST_DOWNLOAD_URL before each test. The server first answers the version check with an HTML page
 * holding a version_info block. If update is tapped on the offered dialog, it then serves a zip. A
 * newer code must lead to the zip being unpacked under the sandbox's dist folder, the code being
 * stored in distInfo, and the WebView loading the new index on the main thread. A truncated zip or
 * a 404 must leave the stored code at 0. An older or unparsable answer must show no dialog and
 * trigger no second request.
 */
package com.jaldevo.digitaltransaction.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.jaldevo.digitaltransaction.R;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.utils.AppSPManager;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.wbkit.DWebView;
import com.jaldevo.start.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** the main screen checks DIST_DOWNLOAD_URL for a newer H5 bundle and installs it into the sandbox. */
@RunWith(RobolectricTestRunner.class)
public class H5UpdateTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        // The check then goes to this server's /download/android.jsp path, which
        // assertNothingOffered verifies.
        CommonConstants.DIST_DOWNLOAD_URL = server.url("/download/android.jsp").toString();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Builds the check answer from the given code and zip url, with a fixed name and info text;
     * with code 5 the dialog's second line reads V5.
     */
    private static String versionPage(int code, String zipUrl) {
        return "<html><body><version_info><VersionCode>" + code + "</VersionCode><VersionName>2.0</VersionName>"
                + "<VersionInfo>新首页/n修复</VersionInfo><VersionURL>" + zipUrl + "</VersionURL></version_info></body></html>";
    }

    /**
     * Builds a one-entry zip holding dist/index.html; unpacked under the sandbox's dist folder it
     * becomes dist/dist/index.html, the path the tests read.
     */
    private static byte[] distZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("dist/index.html"));
            zip.write("<html>v2</html>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Starts the main screen with this answer to its check and waits until the answer is handled. */
    private void assertNothingOffered(String answer) throws Exception {
        server.enqueue(new MockResponse().setBody(answer));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("/download/android.jsp", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // The sleep and the idle give the answer's handling time to post and run any dialog, so a
        // missing dialog is not just a late one.
        Thread.sleep(300);
        Page.idle();
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Exactly one request means no zip was fetched.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void newerBundleIsOfferedDownloadedUnzippedAndLoaded() throws Exception {
        // Two answers are queued in order: the check gets the version page and the next request
        // gets the zip.
        server.enqueue(new MockResponse().setBody(versionPage(5, server.url("/download/dist.zip").toString())));
        server.enqueue(new MockResponse().setBody(new Buffer().write(distZip())));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Page.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) offer.findViewById(R.id.panter_info1)).getText().toString());
        assertEquals("更新版本：V5", ((TextView) offer.findViewById(R.id.panter_info2)).getText().toString());
        offer.findViewById(R.id.panter_update).performClick();
        Page.idle();

        // The stored VersionCode reaches 5 after the install, and the progress dialog closing
        // marks the end of handling; both are awaited before files are read.
        Page.await(() -> Integer.valueOf(5).equals(AppSPManager.getValue("distInfo", Integer.class, "VersionCode")));
        Page.await(() -> !activity.h5AlertDialog.isShowing());
        // The first recorded request is the version check; it is taken and dropped so that the
        // next one can be checked as the zip fetch.
        server.takeRequest();
        assertEquals("/download/dist.zip", server.takeRequest().getPath());
        File index = new File(FileUtils.getSandboxFilePath(activity) + "dist/dist/index.html");
        assertEquals("<html>v2</html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        // The last url the WebView loaded must be the file url of the unpacked index.
        assertEquals("file://" + index.getPath(), shadowOf(activity.webView).getLastLoadedUrl());
    }

    /** Starts the main screen, which offers version 5; the zip is served with this answer. */
    private MainActivity offered(MockResponse zip) throws Exception {
        server.enqueue(new MockResponse().setBody(versionPage(5, server.url("/download/dist.zip").toString())));
        server.enqueue(zip);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** Takes the offer and waits until the download is handled. */
    private static void take(MainActivity activity) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.panter_update).performClick();
        Page.await(() -> activity.h5AlertDialog != null && !activity.h5AlertDialog.isShowing());
    }

    @Test
    public void newBundleIsLoadedOnTheMainThread() throws Exception {
        MainActivity activity = offered(new MockResponse().setBody(new Buffer().write(distZip())));
        // Slot 0 records a url loaded on the main looper and slot 1 a url loaded on any other
        // thread.
        String[] loaded = new String[2];
        // The WebView is swapped in after the offer is shown but before it is taken, so the load
        // after install reaches this override.
        activity.webView = new DWebView(activity, null) {
            @Override
            public void loadUrl(String url) {
                loaded[Looper.myLooper() == Looper.getMainLooper() ? 0 : 1] = url;
            }
        };
        take(activity);
        // Slot 1 must stay null: no load came from a background thread.
        assertEquals(null, loaded[1]);
        assertTrue(loaded[0].endsWith("dist/dist/index.html"));
    }

    @Test
    public void corruptZipIsNotRecordedAsInstalled() throws Exception {
        // The zip is cut to its first 50 bytes, which this test expects to fail unpacking, and
        // VersionCode must stay 0.
        take(offered(new MockResponse().setBody(new Buffer().write(Arrays.copyOf(distZip(), 50)))));
        assertEquals(Integer.valueOf(0), AppSPManager.getValue("distInfo", Integer.class, "VersionCode"));
    }

    @Test
    public void notFoundIsNotRecordedAsInstalled() throws Exception {
        // A 404 on the zip fetch must also leave VersionCode at 0.
        take(offered(new MockResponse().setResponseCode(404)));
        assertEquals(Integer.valueOf(0), AppSPManager.getValue("distInfo", Integer.class, "VersionCode"));
    }

    @Test
    public void olderVersionOffersNothing() throws Exception {
        // A check answer with code 1 must not be offered.
        assertNothingOffered(versionPage(1, server.url("/download/dist.zip").toString()));
    }

    @Test
    public void badBodyOffersNothingAndDoesNotCrash() throws Exception {
        // VersionCode abc is not a number; the screen must neither crash nor offer anything.
        assertNothingOffered("<version_info><VersionCode>abc</VersionCode></version_info>");
    }
}
