/*
 * Tests the h5.* window APIs and the JS bridge rules on ContainerH5Activity, and provides the open
 * and reply helpers that the other container tests import. open starts a window with the same url,
 * name and data extras that h5.open and h5.skip put on their intents, lets the page load, then
 * clears the scripts so a test sees only the scripts caused by its own calls. reply scans the
 * scripts the native side sent for a callback and returns its value. Robolectric records started
 * activities rather than starting them, so the tests build the next window from the recorded
 * intent and feed results back by hand.
 */
package com.jaldevo.library.wbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.jaldevo.start.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Windows (h5.*) and the JS bridge rules, as the page calls them in a ContainerH5Activity. */
@RunWith(RobolectricTestRunner.class)
public class ContainerH5ActivityTest {

    /** The window as h5.open starts it, what its page was sent while it opened cleared. */
    public static ContainerH5Activity open(String url, String name, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerH5Activity.class)
                .putExtra("url", url).putExtra("name", name).putExtra("data", data);
        ContainerH5Activity activity = Robolectric.buildActivity(ContainerH5Activity.class, intent).setup().get();
        // Idling runs the startup work before the scripts are cleared, so that work does not mix
        // with the test's own callbacks.
        Page.idle();
        Page.of(activity).clearScripts();
        return activity;
    }

    /** The value the native side handed to callback cb (its last call). */
    static Object reply(Page page, String cb) throws Exception {
        String found = null;
        // Keeps the last matching script rather than the first, so a callback that was called
        // several times, for progress and then for completion, yields its final value.
        for (String s : page.scripts()) {
            if (s.startsWith(cb + "(")) {
                found = s;
            }
        }
        assertTrue("no callback " + cb + " in " + page.scripts(), found != null);
        // Each callback script has the form cb(JSON.data); so cutting from just after "cb(" up to
        // the last ".data);" leaves the JSON, whose data field is returned; for example
        // "c1({\"code\":0,\"data\":1}.data);" yields 1, and a trailing "delete window.c1;" does
        // not change the cut.
        return new JSONObject(found.substring(cb.length() + 1, found.lastIndexOf(".data);"))).get("data");
    }

    @Test
    public void openPassesDataAndCloseReturnsTheResult() throws Exception {
        ContainerH5Activity first = open("file:///android_asset/jswebview.html", "一", "");
        Page page = Page.of(first);
        assertEquals("file:///android_asset/jswebview.html", shadowOf(first.webView).getLastLoadedUrl());
        // h5.open is asynchronous, and its callback is answered only when the opened window
        // returns a result.
        String cb = page.callAsync("h5.open", "{\"url\":\"http://localhost:8080/two\",\"title\":\"二\",\"data\":\"d2\"}");

        ShadowActivity.IntentForResult started = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(ContainerH5Activity.class.getName(), started.intent.getComponent().getClassName());
        // The second window is built from the recorded intent, because Robolectric does not start
        // it.
        ContainerH5Activity second = Robolectric.buildActivity(ContainerH5Activity.class, started.intent).setup().get();
        Page page2 = Page.of(second);
        assertEquals("http://localhost:8080/two", shadowOf(second.webView).getLastLoadedUrl());
        assertEquals("二", second.toolbarTitleTextView.getText().toString());
        assertEquals("d2", ((JSONObject) reply(page2, page2.callAsync("h5.getIntentData", "{}"))).getString("data"));

        // setBackResult stores the data and close finishes the window with RESULT_OK and that
        // data.
        page2.call("h5.setBackResult", "{\"data\":\"back\"}");
        page2.call("h5.close", "{}");
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // Delivers the second window's result intent to the first by hand, matched by the intent
        // that started it, after which the pending h5.open callback receives "back".
        shadowOf(first).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        Page.idle();
        assertEquals("back", ((JSONObject) reply(page, cb)).getString("data"));
    }

    @Test
    public void aRouteOpensInTheLocalBundle() {
        ContainerH5Activity first = open("file:///android_asset/jswebview.html", "", "");
        Page.of(first).callAsync("h5.open", "{\"url\":\"pages/detail\",\"title\":\"\"}");
        Intent started = shadowOf(first).getNextStartedActivityForResult().intent;
        // A url without a scheme is taken as a route and appended after "#/" to the bundled
        // dist/index.html.
        assertEquals("file:///android_asset/dist/index.html#/pages/detail", started.getStringExtra("url"));
    }

    @Test
    public void skipOpensTheNextWindowAndClosesThisOne() {
        ContainerH5Activity first = open("file:///android_asset/jswebview.html", "", "");
        // h5.skip starts the next window without asking for a result and finishes the current one.
        Page.of(first).call("h5.skip", "{\"url\":\"http://localhost:8080/next\",\"title\":\"下一页\"}");
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals("http://localhost:8080/next", started.getStringExtra("url"));
        assertEquals("下一页", started.getStringExtra("name"));
        assertTrue(first.isFinishing());
    }

    @Test
    public void pageLoadProgressShowsInTheProgressBar() {
        ContainerH5Activity activity = open("file:///android_asset/jswebview.html", "", "");
        // Calls the chrome client directly with 40 percent instead of loading a real page.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
    }

    public static class Api {
        @JavascriptInterface
        public void steps(Object arg, CompletionHandler<Object> handler) {
            handler.setProgressData(1);
            handler.complete();
        }

        @JavascriptInterface
        public Object echo(Object arg) {
            return arg;
        }

        public String hidden(Object arg) {
            return "x";
        }
    }

    @Test
    public void bridgeRules() throws Exception {
        ContainerH5Activity activity = open("file:///android_asset/jswebview.html", "", "");
        activity.webView.addJavascriptObject(new Api(), "t");
        Page page = Page.of(activity);
        // A method without the annotation, a missing method and an unknown namespace are all
        // answered with code -1 and empty data rather than an error.
        assertEquals("{\"code\":-1,\"data\":\"\"}", page.call("t.hidden", "{}"));
        assertEquals("{\"code\":-1,\"data\":\"\"}", page.call("t.missing", "{}"));
        assertEquals("{\"code\":-1,\"data\":\"\"}", page.call("nons.echo", "{}"));
        // Objects and arrays in the argument come back unchanged inside data.
        assertEquals("{\"code\":0,\"data\":{\"a\":[1,\"b\"]}}", page.call("t.echo", "{\"a\":[1,\"b\"]}"));
        // An empty argument string reaches echo as a value that is answered with empty data.
        assertEquals("{\"code\":0,\"data\":\"\"}", page.call("t.echo", ""));

        page.clearScripts();
        // Called synchronously, an asynchronous method answers code 0 with empty data and posts no
        // scripts, so its progress value is dropped.
        assertEquals("{\"code\":0,\"data\":\"\"}", page.call("t.steps", "{}"));
        assertTrue(page.scripts().isEmpty());
        String cb = page.callAsync("t.steps", "{}");
        // Called asynchronously, progress keeps the callback alive, and completion calls it with
        // empty data and then deletes it from window.
        assertEquals(cb + "({\"code\":0,\"data\":1}.data);", page.scripts().get(0));
        assertEquals(cb + "({\"code\":0,\"data\":\"\"}.data);delete window." + cb + ";", page.scripts().get(1));
        assertFalse(page.scripts().size() > 2);
    }
}
