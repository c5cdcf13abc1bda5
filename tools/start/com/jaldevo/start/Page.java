package com.jaldevo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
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
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("webView");
                f.setAccessible(true);
                return new Page((WebView) f.get(activity));
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(activity + " has no webView");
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

    public void clearScripts() {
        recorder().scripts.clear();
    }

    private RecordingWebView recorder() {
        return (RecordingWebView) Shadow.extract(webView);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
