/*
 * Checks the main screen's consent and wake-up-link paths. Attribution starts are counted from
 * OpenInstall log lines that name the activity. The first stored consent must raise that count
 * from zero to one, and a repeat must leave it at one. A view intent carrying a custom-scheme
 * link, sent with consent already stored, must open exactly one container page whose url is the
 * link's url parameter appended to the local bundle's hash route.
 */
package com.jaldevo.digitaltransaction.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;

import com.jaldevo.library.utils.AppSPManager;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.start.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** consent given by the page starts attribution; a wake-up link's data opens the page it names. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    /** How often the attribution SDK was started from this activity (the stand-in logs each start). */
    private static int attributionInits(MainActivity activity) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OpenInstall")) {
            // Only messages that are exactly "init " plus this activity's toString count, so
            // starts logged for other activities in the same run are ignored.
            if (item.msg.equals("init " + activity)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void firstConsentFromThePagePostsTheEventThatStartsAttribution() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page page = Page.of(activity);
        assertEquals(0, attributionInits(activity));

        // as a device's WebView delivers the page's call: on its JavaBridge thread, not the main one
        Page.javaBridge = new HandlerThread("JavaBridge");
        Page.javaBridge.start();
        // The finally block quits the thread and clears the static field, so later tests do not
        // inherit this bridge thread.
        try {
            // The JSON argument stores isAgreeYS=1 under localInfo, which the next line reads back
            // through AppSPManager.
            page.callAsync("base.setStorage", "{\"key\":\"isAgreeYS\",\"value\":\"1\"}");
            assertEquals("1", AppSPManager.getValue("localInfo", String.class, "isAgreeYS"));
            assertEquals(1, attributionInits(activity));

            // Consent already stored: no second event.
            page.callAsync("base.setStorage", "{\"key\":\"isAgreeYS\",\"value\":\"1\"}");
            assertEquals(1, attributionInits(activity));
        } finally {
            Page.javaBridge.quit();
            Page.javaBridge = null;
        }
    }

    @Test
    public void wakeUpLinkOpensThePageItsDataNames() {
        // Consent is saved before the activity is built, so the screen is created in the
        // already-consented state.
        AppSPManager.saveValue("localInfo", "isAgreeYS", "1");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dtapp://wakeup?channelCode=c1&url=pages/detail&title=x"),
                RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // Page.idle lets the work posted during setup run before the started activities are
        // inspected.
        Page.idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerH5Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("file:///android_asset/dist/index.html#/pages/detail", opened.getStringExtra("url"));
        // A second started activity would mean the link was handled twice.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
