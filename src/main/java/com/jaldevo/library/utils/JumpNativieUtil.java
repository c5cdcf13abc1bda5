/*
 * Turns JSON handed in from outside the app into a page jump: its "url" field and optional "title"
 * are passed to ContainerH5Util.NativetoPublicH5.
 */
package com.jaldevo.library.utils;

import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.wbkit.ContainerH5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部跳转：安装/唤醒携带的数据（JSON，如 {"url":"pages/detail","title":"详情"}）指明要打开的页面
 */
public class JumpNativieUtil {
    private static final String TAG = "JumpNativieUtil";

    public static void outscanResult(Activity activity, String data) {
        try {
            JSONObject object = new JSONObject(data);
            String url = object.optString("url");
            // optString gives "" for a missing key, so an absent or empty url ends the jump
            // without opening anything.
            if (StringUtils.isEmpty(url)) {
                return;
            }
            ContainerH5Util.NativetoPublicH5(activity, url, object.optString("title"));
        } catch (JSONException e) {
            // Unparseable data is logged together with the raw text and otherwise ignored, so the
            // caller gets no exception for it.
            Log.w(TAG, "外部数据无法解析：" + data, e);
        }
    }
}
