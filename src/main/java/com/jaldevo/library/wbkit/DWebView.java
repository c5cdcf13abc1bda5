/*
 * Implements the native side of a JavaScript bridge on a WebView. Calls from the page arrive at
 * JsBridge, which splits the qualified method name, parses the JSON argument and uses reflection
 * to invoke a @JavascriptInterface method on the object registered for that namespace. Synchronous
 * methods reply with a code/data JSON string, while asynchronous ones get a Completion that runs
 * the page's callback on the main thread. callHandler works the other way, posting a script that
 * runs a handler the page registered. Both directions share the namespace map, the Gson instance
 * and the main-thread handler.
 */
package com.jaldevo.library.wbkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView with the JS bridge of the dsbridge library the pages use. The page calls
 * {@code _dsbridge.call("namespace.method", "{\"data\":arg,\"_dscbstub\":\"dscbN\"}")}; the method
 * is looked up on the object registered for the namespace (addJavascriptObject). With a callback
 * stub the (Object, CompletionHandler) form answers through the handler, which evaluates
 * {@code dscbN({"code":0,"data":value}.data)} in the page; without one the (Object) or () form
 * answers with its return value {@code {"code":0,"data":value}}.
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    /**
     * JsBridge is exposed to the page as a window property under this name, and the page-side
     * library must use the same name.
     */
    private static final String BRIDGE_NAME = "_dsbridge";

    /**
     * Maps each namespace to its API object. The empty namespace "" holds methods called without a
     * dot, and registering a namespace again replaces the earlier object.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    /**
     * Bridge calls arrive on the WebView's JavaScript thread, but evaluateJavascript belongs on
     * the UI thread, so scripts are posted through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Incremented before each callHandler message, so the first id sent is 1.
     */
    private int callID = 0;

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void init() {
        // JavaScript has to be on, otherwise the page could never reach the _dsbridge object added
        // below.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
        // The internal "_dsb" namespace answers the bridge library's own calls: dsinit,
        // returnValue and hasNativeMethod.
        addJavascriptObject(new InnerJsApi(), "_dsb");
    }

    /** Registers the @JavascriptInterface methods of api under namespace. */
    public void addJavascriptObject(Object api, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace, api);
    }

    /** Calls the JS function method that the page registered (dsBridge.register), with args. */
    public void callHandler(String method, Object[] args) {
        // Each argument goes through toJsonValue, so null becomes "" and other objects are
        // serialised with Gson.
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(toJsonValue(arg));
            }
        }
        JSONObject info = new JSONObject();
        try {
            info.put("method", method);
            info.put("callbackId", ++callID);
            // data carries the argument array as a JSON string, not as a nested array. For
            // example, args {1, "a"} give "data":"[1,\"a\"]".
            info.put("data", array.toString());
        } catch (JSONException e) {
            Log.e(TAG, "callHandler " + method, e);
            return;
        }
        // Posting instead of evaluating directly lets callHandler be called from any thread.
        evaluateOnMain("window._handleMessageFromNative(" + info + ")");
    }

    private void evaluateOnMain(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /** The value as JSON text: JSON values as they are, strings quoted, null as "". */
    private String toJson(Object value) {
        // Examples: "hi" gives "\"hi\"", 5 gives "5" and a JSONObject gives its own text.
        Object v = toJsonValue(value);
        if (v instanceof JSONObject || v instanceof JSONArray) {
            return v.toString();
        }
        return v instanceof String ? JSONObject.quote((String) v) : String.valueOf(v);
    }

    /**
     * Returns a value that JSONObject and JSONArray can hold. Null becomes "", JSON and primitive
     * wrapper values pass through unchanged, and anything else is serialised with Gson (a Gson
     * JsonElement uses its own text). The resulting text is reparsed as an array when it starts
     * with "[" and as an object otherwise.
     */
    private Object toJsonValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        String json = value instanceof JsonElement ? value.toString() : gson.toJson(value);
        try {
            return json.startsWith("[") ? new JSONArray(json) : new JSONObject(json);
        } catch (JSONException e) {
            // Gson output that is neither an object nor an array fails both parses, and the raw
            // text is returned instead.
            return json;
        }
    }

    /**
     * dataJson is inserted without quoting, so it must already be valid JSON text. For example,
     * ret(0, "5") gives {"code":0,"data":5}.
     */
    private static String ret(int code, String dataJson) {
        return "{\"code\":" + code + ",\"data\":" + dataJson + "}";
    }

    private Method findMethod(Class<?> cls, String name, Class<?>... params) {
        try {
            Method m = cls.getMethod(name, params);
            return m.getAnnotation(JavascriptInterface.class) != null ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The object the page reaches as window._dsbridge. */
    public class JsBridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            // Code -1 with empty data is the single reply used for every failure below.
            String fail = ret(-1, "\"\"");
            String name = methodName == null ? "" : methodName.trim();
            // The last dot separates namespace from method: "a.b.c" gives namespace "a.b" and
            // method "c". A name without a dot uses the "" namespace and the whole name as the
            // method.
            int dot = name.lastIndexOf('.');
            String namespace = dot < 0 ? "" : name.substring(0, dot);
            String method = name.substring(dot + 1);
            Object api = javaScriptNamespaceInterfaces.get(namespace);
            if (api == null) {
                Log.e(TAG, "no JavaScript object registered for namespace \"" + namespace + "\" (" + name + ")");
                return fail;
            }
            Object arg = null;
            String callback = null;
            try {
                // A null or empty argument counts as {}. The page sends an object with an optional
                // _dscbstub (the callback function name) and optional data.
                JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
                if (args.has("_dscbstub")) {
                    callback = args.getString("_dscbstub");
                }
                // A JSON null in data stays Java null instead of being passed as JSONObject.NULL.
                if (args.has("data") && !args.isNull("data")) {
                    arg = args.get("data");
                }
            } catch (JSONException e) {
                Log.e(TAG, "the argument of " + name + " must be a JSON object string: " + argStr);
                return fail;
            }

            Class<?> cls = api.getClass();
            Method async = findMethod(cls, method, Object.class, CompletionHandler.class);
            Method syncArg = findMethod(cls, method, Object.class);
            Method syncNoArg = findMethod(cls, method);
            try {
                // The async form runs when the page supplied a callback, or when it is the only
                // form the object has. Otherwise the (Object) form wins over the no-argument one,
                // so a method with both async and (Object) forms, called without _dscbstub, runs
                // synchronously.
                if (async != null && (callback != null || (syncArg == null && syncNoArg == null))) {
                    // The immediate reply only acknowledges the call, and the real value reaches
                    // the page through the callback. With a null callback the Completion drops
                    // every reply.
                    async.invoke(api, arg, new Completion(callback));
                    return ret(0, "\"\"");
                }
                Object value;
                if (syncArg != null) {
                    value = syncArg.invoke(api, arg);
                } else if (syncNoArg != null) {
                    value = syncNoArg.invoke(api);
                } else {
                    Log.e(TAG, "no @JavascriptInterface method \"" + method + "\" (Object[, CompletionHandler]) in namespace \"" + namespace + "\"");
                    return fail;
                }
                // The return value becomes data: returning "ok" gives {"code":0,"data":"ok"}, and
                // a void method's null gives "".
                return ret(0, toJson(value));
            } catch (InvocationTargetException e) {
                // The InvocationTargetException is unwrapped, so the log shows the exception the
                // API method itself threw.
                Log.e(TAG, "call " + name + " failed", e.getCause());
                return fail;
            } catch (IllegalAccessException e) {
                Log.e(TAG, "call " + name + " failed", e);
                return fail;
            }
        }
    }

    /** Answers one async call: evaluates the page's callback on the main thread. */
    private class Completion implements CompletionHandler<Object> {
        /**
         * Name of the page's callback function, or null when the call carried none.
         */
        private final String cb;

        Completion(String cb) {
            this.cb = cb;
        }

        @Override
        public void complete(Object retValue) {
            send(retValue, true);
        }

        @Override
        public void setProgressData(Object value) {
            send(value, false);
        }

        @Override
        public void complete() {
            send(null, true);
        }

        private void send(Object value, boolean done) {
            if (cb == null) {
                return;
            }
            // Example: with cb "dscb3" and value 7 the script is dscb3({"code":0,"data":7}.data);
            // followed by delete window.dscb3;.
            String script = cb + "(" + ret(0, toJson(value)) + ".data);";
            // Only a final reply deletes the callback, so progress updates can call it several
            // times before completion.
            if (done) {
                script += "delete window." + cb + ";";
            }
            evaluateOnMain(script);
        }
    }

    /** Internal calls of the dsbridge JS library. */
    private class InnerJsApi {
        /** the page registered its handlers */
        @JavascriptInterface
        public void dsinit(Object args) {
        }

        /** reply of a handler run by callHandler; nothing native waits for one */
        @JavascriptInterface
        public void returnValue(Object args) {
        }

        @JavascriptInterface
        public boolean hasNativeMethod(Object args) throws JSONException {
            // The page passes a JSONObject with "name" and an optional "type". A missing name, or
            // an argument that is not an object, throws inside the invoked method, and the bridge
            // call then replies with the failure result.
            JSONObject json = (JSONObject) args;
            String name = json.getString("name").trim();
            int dot = name.lastIndexOf('.');
            Object api = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : name.substring(0, dot));
            if (api == null) {
                return false;
            }
            String method = name.substring(dot + 1);
            String type = json.optString("type", "all");
            boolean async = findMethod(api.getClass(), method, Object.class, CompletionHandler.class) != null;
            boolean sync = findMethod(api.getClass(), method, Object.class) != null
                    || findMethod(api.getClass(), method) != null;
            // "asyn" asks only about the CompletionHandler form and "syn" about either synchronous
            // form. Any other type, including the default "all", accepts any form.
            return "asyn".equals(type) ? async : "syn".equals(type) ? sync : async || sync;
        }
    }
}
