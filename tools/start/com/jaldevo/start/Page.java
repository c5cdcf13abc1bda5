package com.jaldevo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the H5 page's part against a screen's WebView: calls go to the JS bridge object the native side
 * registered ("_dsbridge") in dsbridge's format, exactly as the page's dsBridge.call would send them.
 */
public final class Page {
    private final WebView webView;
    private int callbacks;

    private Page(WebView webView) {
        this.webView = webView;
    }

    /** The page shown in the activity's {@code webView} (ContainerActivity's field). */
    public static Page of(Activity activity) {
        Object webView = field(activity, "webView");
        if (!(webView instanceof WebView)) {
            throw new IllegalArgumentException(activity + " has no webView");
        }
        return new Page((WebView) webView);
    }

    /** The value of the field named name, declared in target's class or a superclass; null if none. */
    public static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (ReflectiveOperationException e) {
                // look in the superclass
            }
        }
        return null;
    }

    public WebView webView() {
        return webView;
    }

    /** A call without a callback: what the bridge returns. */
    public String call(String method, String json) {
        return send(method, json, null);
    }

    /** A call with a callback; answers the callback's name (what the native side calls back in {@link #scripts()}). */
    public String callAsync(String method, String json) {
        String cb = "dscb" + (callbacks++);
        send(method, json, cb);
        return cb;
    }

    /** The raw return of a call with callback {@code cb} (the start command prints both). */
    public String send(String method, String json, String cb) {
        StringBuilder arg = new StringBuilder("{");
        if (json != null && !json.trim().isEmpty()) {
            arg.append("\"data\":").append(json);
        }
        if (cb != null) {
            arg.append(arg.length() > 1 ? "," : "").append("\"_dscbstub\":\"").append(cb).append('"');
        }
        arg.append('}');
        Object bridge = shadowOf(webView).getJavascriptInterface("_dsbridge");
        if (bridge == null) {
            throw new IllegalStateException("no _dsbridge object on " + webView);
        }
        Object[] ret = new Object[1];
        Throwable[] failure = new Throwable[1];
        Runnable call = () -> {
            try {
                Method m = bridge.getClass().getMethod("call", String.class, String.class);
                m.setAccessible(true);
                ret[0] = m.invoke(bridge, method, arg.toString());
            } catch (ReflectiveOperationException e) {
                failure[0] = e.getCause() != null ? e.getCause() : e;
            }
        };
        if (javaBridge == null) {
            call.run();
        } else {
            // as a WebView does: on its JavaBridge looper thread, the main thread going on meanwhile
            CountDownLatch done = new CountDownLatch(1);
            new Handler(javaBridge.getLooper()).post(() -> {
                call.run();
                done.countDown();
            });
            try {
                while (!done.await(5, TimeUnit.MILLISECONDS)) {
                    idle();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
        if (failure[0] != null) {
            throw new IllegalStateException(failure[0]);
        }
        return ret[0] == null ? null : ret[0].toString();
    }

    /**
     * Calls go to the bridge on this thread, as a WebView's JavaBridge thread; null (the tests' default): on the
     * main thread, so that a test can touch the views a call made.
     */
    public static HandlerThread javaBridge;

    /** Every script the native side evaluated on this WebView, in order. */
    public List<String> scripts() {
        return new ArrayList<>(recorder().scripts);
    }

    /** Every script so far in one text, backslashes dropped (JSON's escapes in the callbacks' arguments). */
    public String allScripts() {
        return String.join("\n", scripts()).replace("\\", "");
    }

    /** The first script that called back cb, backslashes dropped; waited for, as answers made on other threads come later. */
    public String answer(String cb) throws Exception {
        await(() -> scripts().stream().anyMatch(s -> s.contains(cb + "(")));
        return scripts().stream().filter(s -> s.contains(cb + "(")).findFirst().get().replace("\\", "");
    }

    /** Runs the main looper, its clock going on as the time passes, until done holds; fails after ten seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
    }

    public void clearScripts() {
        recorder().scripts.clear();
    }

    private RecordingWebView recorder() {
        return Shadow.extract(webView);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
