package com.jaldevo.start;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Robolectric's WebView runs no JavaScript: this shadow keeps every script the native side hands the page
 * (callbacks, handler calls), in order, so the start command and the tests can show what reached the page.
 * Set for every run in robolectric.properties.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /** Told of each script as it is evaluated (the start command prints them). */
    public static Consumer<String> listener;

    final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        if (listener != null) {
            listener.accept(script);
        }
        super.evaluateJavascript(script, callback);
    }
}
