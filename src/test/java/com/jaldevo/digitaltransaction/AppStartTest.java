/*
 * Checks the application's startup in Robolectric: the constants it fills from settings, and that
 * outside SDKs start only when consent is stored before onCreate. The attribution SDK's start is
 * detected through log lines under the "OpenInstall" tag. The crash reporter's start is detected
 * through the app ID and channel that CrashReport reports.
 */
package com.jaldevo.digitaltransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.utils.AppSPManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** the app's start sets the constants from the settings; consent stored before it starts the outside SDKs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static boolean attributionStarted() {
        // Any message under the tag that starts with "preInit" counts, and ShadowLog collects
        // every log of the current test, including those from the automatic application start.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OpenInstall")) {
            if (item.msg.startsWith("preInit")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startSetsConstantsFromSettings() {
        // These are exact expected values, so the test fails if the settings read at startup
        // change.
        assertEquals("com.jaldevo.digitaltransaction.zhwh", CommonConstants.APPLICATION_ID);
        assertEquals("http://localhost:8080/", CommonConstants.WEB_URL);
        assertEquals("http://localhost:8080/download/app.apk", CommonConstants.APP_DOWNLOAD_URL);
        assertEquals("http://localhost:8080/download/android.jsp", CommonConstants.DIST_DOWNLOAD_URL);
        assertEquals("http://localhost:8080/dist/index.html", CommonConstants.DIST_URL);
        assertEquals(1, CommonConstants.localDistVersion);
        assertFalse(CommonConstants.isDistNet);
        assertEquals("wx0000000000000000", CommonConstants.WEIXIN_APP_ID);
        assertEquals(0, CommonConstants.updateBtnStyle);
    }

    @Test
    public void outsideSdksStartOnlyWithConsentStoredBeforeStart() {
        // Robolectric started the app with nothing stored: no consent, no SDK.
        assertFalse(attributionStarted());
        // The test treats "unknown" as the app ID of a crash reporter that was never initialised.
        assertEquals("unknown", CrashReport.getAppID());

        // Consent ("1" under key isAgreeYS in "localInfo") is stored first, and onCreate is then
        // rerun by hand, because the SDKs start from onCreate.
        AppSPManager.saveValue("localInfo", "isAgreeYS", "1");
        DigitalApplication app = (DigitalApplication) RuntimeEnvironment.getApplication();
        app.onCreate();

        assertTrue(attributionStarted());
        // After consent, the crash reporter carries the ID from the BUGLY_ID resource and the
        // "App_store" channel.
        assertEquals(app.getString(R.string.BUGLY_ID), CrashReport.getAppID());
        assertEquals("App_store", CrashReport.getAppChannel());
    }
}
