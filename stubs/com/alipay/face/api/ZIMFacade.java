// Stand-in for the face-verification SDK's ZIMFacade (com.alipay.face.api), not the real SDK:
// it reports the device facts it reads, and cannot scan a face here.
package com.alipay.face.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ZIMFacade {
    private static final String TAG = "ZIMFacade";
    /** The SDK's code for a verification that was interrupted before a face was scanned. */
    private static final int CODE_INTERRUPTED = 1003;
    private static final String NO_FACE_REASON = "此处无法刷脸：人脸核身为替身实现，没有可用的刷脸服务";

    private final Context context;

    ZIMFacade(Context context) {
        this.context = context;
    }

    /** The real SDK prepares its modules here; the stand-in has nothing to prepare. */
    public static void install(Context context) {
        Log.d(TAG, "install " + context.getPackageName());
    }

    /** JSON of the device and app facts read from the system. */
    public static String getMetaInfos(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("deviceType", "android");
            info.put("deviceBrand", Build.BRAND);
            info.put("deviceModel", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("appName", context.getPackageName());
            String version = "";
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "no package info", e);
            }
            info.put("appVersion", version == null ? "" : version);
        } catch (JSONException e) {
            Log.w(TAG, "meta info", e);
        }
        return info.toString();
    }

    public void verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
        verify(certifyId, useMsgBox, null, callback);
    }

    /** No face can be scanned here: answers 1003 with the reason. */
    public void verify(String certifyId, boolean useMsgBox, Map<String, String> extParams, ZIMCallback callback) {
        Log.i(TAG, "verify " + certifyId + " in " + context.getClass().getSimpleName() + ": " + NO_FACE_REASON);
        callback.response(new ZIMResponse(CODE_INTERRUPTED, NO_FACE_REASON));
    }
}
