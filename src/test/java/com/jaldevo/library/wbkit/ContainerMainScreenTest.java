/*
 * Checks the main screen, where MainActivity shows the H5 bundle in its DWebView without a
 * toolbar. The tests cover which bundle gets loaded, load progress, the error page with its reload
 * button, and the switch to a downloaded bundle when a newer one is stored.
 */
package com.jaldevo.library.wbkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebViewClient;

import com.jaldevo.digitaltransaction.ui.MainActivity;
import com.jaldevo.library.utils.AppSPManager;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.start.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The main screen: ContainerH5Fragment2's DWebView shows the H5 bundle without a toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ContainerMainScreenTest {

    @Test
    public void loadsTheLocalBundle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page.idle();
        // Without a downloaded bundle, the bundle from the app assets is loaded.
        assertEquals("file:///android_asset/dist/index.html", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals(View.GONE, main.toolbarLl.getVisibility());
        // The bridge also answers on the main screen, with code 0 for base.version.
        assertEquals(0, new JSONObject(Page.of(main).call("base.version", "{}")).getInt("code"));
    }

    @Test
    public void pageLoadProgressShowsInTheProgressBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.webView).getWebChromeClient().onProgressChanged(main.webView, 40);
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        assertEquals(40, main.progressBar.getProgress());
    }

    @Test
    public void loadErrorShowsTheErrorPageAndReloadLoadsTheFailedUrlAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String failing = "http://localhost:1/page";
        // Reports a connection error for a URL directly through the web view client.
        shadowOf(main.webView).getWebViewClient()
                .onReceivedError(main.webView, WebViewClient.ERROR_CONNECT, "refused", failing);
        // The error page is loaded in the web view, the error layout is shown and the web frame is
        // hidden.
        assertEquals("file:///android_asset/error.html", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.errorLayout.getVisibility());
        assertEquals(View.GONE, main.webFl.getVisibility());

        // Reload loads the URL that failed, not error.html, and swaps the layouts back.
        main.reloadTv.performClick();
        assertEquals(failing, shadowOf(main.webView).getLastLoadedUrl());
        assertEquals(View.GONE, main.errorLayout.getVisibility());
        assertEquals(View.VISIBLE, main.webFl.getVisibility());
    }

    @Test
    public void loadsANewerDownloadedBundle() throws Exception {
        String sandbox = FileUtils.getSandboxFilePath(RuntimeEnvironment.getApplication());
        File index = new File(sandbox + "dist/dist/index.html");
        index.getParentFile().mkdirs();
        index.createNewFile();
        AppSPManager.saveValue("distInfo", "VersionCode", 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("file://" + sandbox + "dist/dist/index.html", shadowOf(main.webView).getLastLoadedUrl());
    }
}
