/*
 * Lets a web page control container windows: close the current one, open or skip to another with a
 * url, title and data string, read the data string the previous window passed in, and set a result
 * to hand back. Arguments arrive as a JSONObject, absent keys become empty strings, and JSON
 * errors are printed. open keeps the page's CompletionHandler on the activity instead of
 * completing it, while getIntentData completes its handler at once.
 */
package com.jaldevo.library.wbkit.jsapi;

import android.webkit.JavascriptInterface;

import com.jaldevo.library.common.ContainerActivity;
import com.jaldevo.library.wbkit.CompletionHandler;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowJsApi extends JsApi {

    public WindowJsApi(ContainerActivity act) {
        activity = act;
    }

    /**
     * 关闭当前窗口
     * @param data
     */
    @JavascriptInterface
    public void close(Object data) {
        // This is the only method here that checks activity for null before using it.
        if(activity != null) {
            activity.finishWebViewActivity();
        }
    }

    /**
     * 打开一个窗口
     * @param data
     */
    @JavascriptInterface
    public void open(Object data, CompletionHandler handler) {
        JSONObject json = (JSONObject) data;
        // The handler is stored before parsing, so it stays on the activity even if a
        // JSONException stops the window from opening.
        activity.windowBackHandler = handler;
        try {
            String url = "";
            String title = "";
            String wdata = "";

            if (json.has("url")) {
                url = json.getString("url");
            }
            if (json.has("title")) {
                title = json.getString("title");
            }
            if (json.has("data")) {
                wdata = json.getString("data");
            }

            activity.startWebViewActivity(url, title, wdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转页面
     * @param data
     */
    @JavascriptInterface
    public void skip(Object data){
        JSONObject json = (JSONObject) data;
        try {
            String url = "";
            String title = "";
            String wdata = "";

            if (json.has("url")) {
                url = json.getString("url");
            }
            if (json.has("title")) {
                title = json.getString("title");
            }
            if (json.has("data")) {
                wdata = json.getString("data");
            }
            // Takes the same keys as open but stores no handler, so the page gets no reply through
            // windowBackHandler.
            activity.skipWebViewActivity(url, title, wdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取上个窗口传过来的数据
     * @param data
     * @param handler
     */
    @JavascriptInterface
    public void getIntentData(Object data, CompletionHandler handler) {
        activity.windowgetDataHandler = handler;
        // This check is true whenever the page passes a handler. The handler is completed at once
        // with the string in activity.getIntentData and then cleared, so the field never keeps a
        // handler that has already been used.
        if (activity.windowgetDataHandler != null) {
            activity.windowgetDataHandler = handler;
            JsonObject res = new JsonObject();
            res.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            res.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
            res.addProperty("data", activity.getIntentData);
            //给web callback回调
            activity.windowgetDataHandler.complete(res);
            activity.windowgetDataHandler = null;
        }
    }

    /**
     * 窗口返回数据给之前窗口
     */
    @JavascriptInterface
    public void setBackResult(Object data) {
        JSONObject json = (JSONObject) data;
        try {
            String backResultData = "";
            if (json.has("data")) {
                backResultData = json.getString("data");
            }

            // An absent "data" key still calls setBackResult, passing an empty string.
            activity.setBackResult(backResultData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
