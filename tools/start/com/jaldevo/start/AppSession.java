/*
 * Plays one scripted session of the app under Robolectric. run() starts the launcher screen, then
 * reads lines from the file named by the start.script property (or standard input) and passes each
 * to play(), followed by report(). Open screens form a stack of activity controllers, each keeping
 * the request code it was started with. start() pushes a screen; report() pops finished ones and
 * delivers their result to the screen below. A start seen by report() waits in pending until a
 * "follow" line opens it, and Page supplies the bridge calls and the main-looper idling.
 */
package com.jaldevo.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * One run of the app inside Robolectric: the manifest's application and launcher activity start, what the
 * screen shows is printed, then each line of the script is played as the H5 page or the user would:
 * {@code namespace.method {json}} (a bridge call with a callback), {@code open <activity class>},
 * {@code follow} (start the screen a call asked for), {@code back}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSession {
    /**
     * The head of the deque (push, peek and pop) is the screen that script lines act on.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /**
     * Only the latest start that report() saw can be followed; each new one overwrites it, with
     * pendingRequest set to -1 when it asked for no result.
     */
    private Intent pending;
    private int pendingRequest = -1;
    /**
     * Toasts already printed: report() prints only when ShadowToast's count grows past this, and
     * then only the latest toast.
     */
    private int toasts;
    /**
     * Keeps a still-showing dialog from being printed again after every later step.
     */
    private Dialog lastDialog;
    /**
     * Numbers callbacks dscb0, dscb1 and so on across all screens, so a name stays unique for the
     * whole session even when screens change.
     */
    private int callbacks;

    /**
     * A requestCode of -1 means no result goes back to the opener; page is made on the first
     * bridge call to the screen and then reused.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        Page page;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    @Test
    public void run() throws Exception {
        // Each script the native side evaluates is printed as it arrives.
        RecordingWebView.listener = s -> System.out.println("   page <- " + s);
        // With this thread set, Page.send runs bridge calls on it while the main looper keeps
        // idling, instead of on the main thread.
        Page.javaBridge = new HandlerThread("JavaBridge");
        Page.javaBridge.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        System.out.println("app: " + app.getClass().getName() + " " + info.packageName + " " + info.versionName
                + " (" + info.versionCode + ")");
        // Robolectric has no storage volume for Environment.isExternalStorageManager(), which PermissionMgr asks
        // when storage is not granted: the session's user has granted storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher screen has no opener, so it takes request code -1.
        start(launch, -1);

        String script = System.getProperty("start.script");
        try (BufferedReader in = new BufferedReader(script != null
                ? new FileReader(script) : new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // A failing step is printed and the session goes on; report() still runs so what
                // the step left is shown.
                try {
                    play(line);
                } catch (Exception e) {
                    System.out.println("   error: " + e);
                }
                report();
            }
        }
        // Resets the shared statics so later tests in the same JVM get Page's main-thread default
        // again.
        RecordingWebView.listener = null;
        Page.javaBridge.quit();
        Page.javaBridge = null;
    }

    private void play(String line) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (line.startsWith("open ")) {
            // For "open com.example.Foo", substring(5) leaves the class name to load.
            start(new Intent(app, Class.forName(line.substring(5).trim())), -1);
        } else if (line.equals("follow")) {
            if (pending == null) {
                System.out.println("   nothing to follow");
            } else {
                Intent intent = pending;
                // Cleared before starting, so a second "follow" finds nothing unless report()
                // recorded a newer start in between.
                pending = null;
                start(intent, pendingRequest);
            }
        } else if (line.equals("back")) {
            top().controller.get().onBackPressed();
            Page.idle();
        } else {
            // Example: "ui.getInfo {\"a\":1}" gives method "ui.getInfo" and json "{\"a\":1}"; a
            // line without a space sends no data.
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            String json = space < 0 ? "" : line.substring(space + 1).trim();
            Screen top = top();
            if (top.page == null) {
                top.page = Page.of(top.controller.get());
            }
            String cb = "dscb" + (callbacks++);
            System.out.println("   return: " + top.page.send(method, json, cb) + "   (callback " + cb + ")");
        }
    }

    private Screen top() {
        if (screens.isEmpty()) {
            throw new IllegalStateException("no screen open");
        }
        return screens.peek();
    }

    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        // An implicit intent such as the camera or the settings page has no component here, so
        // nothing is pushed.
        if (intent.getComponent() == null) {
            System.out.println("   cannot follow: " + intent + " (no screen of this app)");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible; idling
        // then runs the work it posted before the screen is described.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Page.idle();
        screens.push(new Screen(controller, requestCode));
        describe(controller.get());
    }

    private void describe(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName());
        // A screen with a WebView field named webView gets its loaded URL and toolbar printed; any
        // other screen gets its visible texts.
        Object webView = Page.field(activity, "webView");
        if (webView instanceof WebView) {
            System.out.println("   loaded: " + shadowOf((WebView) webView).getLastLoadedUrl());
            Object title = Page.field(activity, "toolbarTitleTextView");
            Object bar = Page.field(activity, "toolbarLl");
            if (title instanceof TextView) {
                System.out.println("   toolbar: \"" + ((TextView) title).getText() + "\" "
                        + (bar instanceof View && ((View) bar).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
            }
        } else {
            System.out.println("   shows: " + texts(activity.getWindow().getDecorView(), new StringBuilder()));
        }
    }

    /** Prints what a step left: toasts, a new dialog, a started screen, a closed screen and its result. */
    private void report() throws ClassNotFoundException {
        Page.idle();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            CharSequence text = ShadowToast.getTextOfLatestToast();
            View view = ShadowToast.getLatestToast().getView(); // ToastUtils draws its text in a view of its own
            // When the toast has no text but a view of its own, the texts of that view are printed
            // instead.
            System.out.println("   toast: " + (text != null || view == null ? text : texts(view, new StringBuilder())));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog already dismissed is not reported.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
        // After a finished screen is popped, the one below is checked the same way, so a chain of
        // screens that finished on their results all close in one step.
        while (!screens.isEmpty()) {
            Activity activity = top().controller.get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            Intent started = shadow.getNextStartedActivity(); // the same start, whether for a result or not
            if (started != null) {
                pending = started;
                pendingRequest = forResult != null ? forResult.requestCode : -1;
                System.out.println("   started: " + started + (started.getExtras() != null ? " " + started.getExtras() : "")
                        + "  ('follow' opens it)");
            }
            // The first screen still running ends the loop.
            if (!activity.isFinishing()) {
                break;
            }
            Screen closed = screens.pop();
            closed.controller.pause().stop().destroy();
            Intent data = shadow.getResultIntent();
            System.out.println("   closed: " + activity.getClass().getSimpleName() + " result " + shadow.getResultCode()
                    + (data != null && data.getExtras() != null ? " " + data.getExtras() : ""));
            // A result reaches the opener only if a screen remains and the closed one was started
            // with a request code of 0 or more.
            if (!screens.isEmpty() && closed.requestCode >= 0) {
                // by the request code the opener asked with (an equal intent started since may have taken the request)
                shadowOf(top().controller.get()).callOnActivityResult(closed.requestCode, shadow.getResultCode(), data);
                Page.idle();
            }
        }
    }

    /**
     * Walks the tree depth first, skipping invisible views and everything under them, and joins
     * non-empty TextView texts with " | ". A title "Login" followed by a button "OK" gives "Login
     * | OK".
     */
    private static String texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out.toString();
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out.toString();
    }
}
