// Stand-in for the OpenInstall install-attribution SDK (com.fm.openinstall), not the real SDK:
// it reads wake-up data from the link that opened the app and has no install data to give.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInstall {
    private static final String TAG = "OpenInstall";
    /** Query parameter carrying the channel; every other parameter is the link's data. */
    private static final String CHANNEL_KEY = "channelCode";

    public static void preInit(Context context) {
        Log.i(TAG, "preInit " + context);
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context);
    }

    public static void clipBoardEnabled(boolean enabled) {
        Log.i(TAG, "clipBoardEnabled " + enabled);
    }

    /** Hands the adapter the channel and data of the link's query; nothing when the link carries none. */
    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri uri = intent == null ? null : intent.getData();
        if (adapter == null || uri == null || uri.isOpaque() || uri.getQuery() == null) {
            return;
        }
        String channel = "";
        JSONObject data = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                if (CHANNEL_KEY.equals(name)) {
                    channel = value;
                } else {
                    data.put(name, value);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "unreadable wake-up link " + uri, e);
            return;
        }
        Log.i(TAG, "wake-up channel=" + channel + " data=" + data);
        adapter.onWakeUp(new AppData(channel, data.length() == 0 ? "" : data.toString()));
    }

    /** No install data is kept here: the listener gets an empty AppData. */
    public static void getInstall(AppInstallListener listener) {
        listener.onInstallFinish(new AppData(), null);
    }
}
