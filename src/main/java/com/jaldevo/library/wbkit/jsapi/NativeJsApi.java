/*
 * Exposes device features to a WebView page through @JavascriptInterface methods: permission
 * requests, public and local IP lookup, and ZIMFacade face verification. Methods that take
 * arguments read them from an org.json JSONObject passed as data. Replies go through
 * handler.complete as a Gson JsonObject holding a string code from JsonCode, a msg, and sometimes
 * data. Permission dialogs and verification are posted with activity.runOnUiThread, so those
 * methods return before their reply is sent. checkAppsIsExist is a standalone static helper that
 * uses no instance state.
 */
package com.jaldevo.library.wbkit.jsapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.JavascriptInterface;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.common.ContainerActivity;
import com.jaldevo.library.utils.PermissionMgr;
import com.jaldevo.library.wbkit.CompletionHandler;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeJsApi extends JsApi {


  /**
   * Later methods use this activity for UI-thread posting, system services and the ZIMFacade
   * calls.
   */
  public NativeJsApi(ContainerActivity activity) {
    this.activity = activity;
  }

  /**
   * 检测包名
   * @param context
   * @param packagename
   * @return
   */
  public static boolean checkAppsIsExist(Context context, String packagename) {
    // Compares every installed package name with the given one, ignoring case, and returns false
    // when none of them match.
    final PackageManager pm = context.getPackageManager();
    //获取所有应用信息
    List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
    for (int i = 0; i < packageInfoList.size(); i++) {
      String packName = packageInfoList.get(i).packageName;
      if (packName.equalsIgnoreCase(packagename)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 请求权限
   *
   * @param data data
   * @param handler handler
   */
  @JavascriptInterface
  public void requestPermission(Object data, final CompletionHandler handler) {
    // Expects data to be an org.json JSONObject, so any other type fails the cast. Without a
    // permissions key, the default string is kept and the array stays empty.
    JSONObject jsonObject = (JSONObject) data;
    String permissionItems="7";
    JSONArray permissions=new JSONArray();
    // A string value leaves the array empty, because getJSONArray throws and the exception is
    // caught. An array value fills the array. That result decides which branch runs below.
    if (jsonObject.has("permissions")) {
      try {
        permissionItems = jsonObject.getString("permissions");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      try {
        permissions = jsonObject.getJSONArray("permissions");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // When the array is missing or empty, the permission string goes to reqPermission; otherwise
    // the array goes to it.
    if(permissions==null||permissions.length()<=0){
      final String finalPermissionItems = permissionItems;
      // The request is made from the UI thread, and this method returns at once; the handler is
      // completed later, from the grant callback.
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
            // Completes with the same SUCCESS shape that createJsonObject builds.
            @Override public void permissionHasGranted(String permission) {
              if (handler != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
                jsonObject.addProperty("msg",String.valueOf(JsonCode.SUCCESS.getName()));
                handler.complete(jsonObject);
              }
            }
          }, new PermissionMgr.MultiPermissionDeniedListener() {
            @Override
            public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {

            }
          }, true, finalPermissionItems);
        }
      });
    }else{
      // Same flow as the branch above, but it passes the array of requested permissions.
      final JSONArray finalItems = permissions;
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
            @Override public void permissionHasGranted(String permission) {
              if (handler != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
                jsonObject.addProperty("msg",String.valueOf(JsonCode.SUCCESS.getName()));
                handler.complete(jsonObject);
              }
            }
          }, new PermissionMgr.MultiPermissionDeniedListener() {
            @Override
            public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {

            }
          }, true, finalItems);
        }
      });
    }
  }

  /**
   * 获取客户端联网ip
   * @param data
   * @param handler
   */
  @JavascriptInterface
  public void getNetIp(Object data, final CompletionHandler handler) {
    // Performs a blocking HTTP GET on the calling thread and completes the handler with the public
    // address, or with FAIL.
    HttpURLConnection conn = null;
    try {
      // Public endpoint that echoes the caller's address back as JSON.
      URL url = new URL("http://httpbin.org/ip");
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder response = new StringBuilder();
        String line;
        // Lines are joined without separators, which still parses as JSON.
        while ((line = in.readLine()) != null) {
          response.append(line);
        }
        in.close();
        String strResult = response.toString();
        JSONObject jsonObject = new JSONObject(strResult);
        //            from json
        String ipresult = "";
        // The ip key is checked after origin, so when both are present ip wins. When neither is
        // present, data is an empty string.
        if (jsonObject.has("origin")) {
          ipresult = jsonObject.getString("origin");
        }
        //            from json
        if (jsonObject.has("ip")) {
          ipresult = jsonObject.getString("ip");
        }
        if (handler != null) {
          JsonObject returnInfo = new JsonObject();
          returnInfo.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
          returnInfo.addProperty("msg",String.valueOf(JsonCode.SUCCESS.getName()));
          returnInfo.addProperty("data",ipresult);
          handler.complete(returnInfo);
        }
      } else {
        // On a non-200 status, replies FAIL with a fixed message and does not read the body.
        if (handler != null) {
          JsonObject returnInfo = new JsonObject();
          returnInfo.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));
          returnInfo.addProperty("msg",String.valueOf(JsonCode.FAIL.getName()));
          returnInfo.addProperty("data","获取失败");
          handler.complete(returnInfo);
        }
      }
    } catch (Exception e) {
      // Any failure becomes FAIL with the exception message appended: a bad URL, an I/O error, or
      // a body that is not valid JSON.
      if (handler != null) {
        JsonObject returnInfo = new JsonObject();
        returnInfo.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));
        returnInfo.addProperty("msg",String.valueOf(JsonCode.FAIL.getName()));
        returnInfo.addProperty("data","获取失败："+e.getMessage());
        handler.complete(returnInfo);
      }
    } finally {
      // Runs on every path, so the connection is always released.
      if (conn != null) {
        conn.disconnect();
      }
    }
  }


  /**
   * 获取设备联网ip
   * @param data
   * @param handler
   */
  @JavascriptInterface
  public void getIPAddress(Object data, final CompletionHandler handler) {
    // Reads the device's own address rather than the public one; unlike getNetIp, it makes no
    // network request.
    final ConnectivityManager connectMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo activeNetwork = connectMgr.getActiveNetworkInfo();
    // With no active network, or one that is neither connected nor connecting, replies FAIL.
    if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
      JsonObject returnInfo = new JsonObject();
      returnInfo.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));
      returnInfo.addProperty("msg",String.valueOf(JsonCode.FAIL.getName()));
      returnInfo.addProperty("data","获取失败："+"没有网络连接");
      handler.complete(returnInfo);
    } else {
      if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
        final WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // getIpAddress packs the IPv4 address with its first octet in the lowest byte, so
        // 0x0100A8C0 formats as 192.168.0.1. Shifts bind tighter than &, so each term is (ip >> n)
        // & 0xff.
        final int ip = wifiInfo.getIpAddress();
        final String ipStr = String.format("%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
        JsonObject returnInfo = new JsonObject();
        returnInfo.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
        returnInfo.addProperty("msg",String.valueOf(JsonCode.SUCCESS.getName()));
        returnInfo.addProperty("data",ipStr);
        handler.complete(returnInfo);
      } else {
        // Off Wi-Fi, walks the addresses of every network interface instead.
        try {
          for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
              final InetAddress inetAddress = enumIpAddr.nextElement();
              final String ipStr = inetAddress.getHostAddress();
              // Both checks run on each address, so the first non-loopback address in enumeration
              // order wins, IPv4 or IPv6. An IPv4 address later in the list is not preferred over
              // an earlier IPv6 one.
              if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
                returnInfo.addProperty("msg",String.valueOf(JsonCode.SUCCESS.getName()));
                returnInfo.addProperty("data",ipStr);
                handler.complete(returnInfo);
                return;
              }
              if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address) {
                JsonObject returnInfo = new JsonObject();
                returnInfo.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
                returnInfo.addProperty("msg",String.valueOf(JsonCode.SUCCESS.getName()));
                returnInfo.addProperty("data",ipStr);
                handler.complete(returnInfo);
                return;
              }
            }
          }
          // Reached only when there are no interfaces, or when every address is loopback or
          // belongs to neither family.
          handler.complete(createErrorJsonObject("获取失败"));
        } catch (SocketException e) {
          // getNetworkInterfaces can throw this; it is reported as FAIL with the exception
          // message.
          JsonObject returnInfo = new JsonObject();
          returnInfo.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));
          returnInfo.addProperty("msg",String.valueOf(JsonCode.FAIL.getName()));
          returnInfo.addProperty("data","获取失败："+e.getMessage());
          handler.complete(returnInfo);
        }
      }
    }
  }

  /**
   * 获取刷脸认证所需的设备信息
   * @param data
   * @param handler
   */
  @JavascriptInterface
  public void getAliParam(Object data, final CompletionHandler handler) {
    // The metadata string from ZIMFacade is passed back unchanged as data.
    String metaInfo = ZIMFacade.getMetaInfos(activity);
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
    jsonObject.addProperty("msg",String.valueOf(JsonCode.SUCCESS.getName()));
    jsonObject.addProperty("data",metaInfo);
    handler.complete(jsonObject);
  }

  @JavascriptInterface
  public void token(Object data, final CompletionHandler handler) {

  }

  /**
   * 普通人脸核身
   * @param data
   * @param handler
   */
  @JavascriptInterface
  public void aliVerifyPerson(Object data, final CompletionHandler handler) {
    // certifyId stays empty when the key is missing or cannot be read as a string, and the check
    // below rejects that.
    String certifyId = "";
    JSONObject jsonObject = (JSONObject) data;
    if (jsonObject.has("certifyId")) {
      try {
        certifyId = jsonObject.getString("certifyId");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // StringUtils.isEmpty treats both null and "" as empty. A missing id completes with FAIL, and
    // no verification starts.
    if(StringUtils.isEmpty(certifyId)){
      JsonObject returnInfo= new JsonObject();
      returnInfo.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));
      returnInfo.addProperty("msg","certifyId不能为空");
      handler.complete(returnInfo);
      return;
    }
    final String finalCertifyId = certifyId;
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        // Raw HashMap of extra verify options, with the video option key set to the string
        // "false".
        HashMap extParams = new HashMap();
        extParams.put("ext_params_key_use_video", "false");
        ZIMFacade zimFacade = ZIMFacadeBuilder.create(activity);
        zimFacade.verify(finalCertifyId,true,extParams,new ZIMCallback() {
          @Override public boolean response(ZIMResponse response) {
            // Only response code 1000 counts as success. Every other code replies FAIL, with the
            // code and reason written into msg.
            if(response!=null&&1000==response.code){
              JsonObject returnInfo= new JsonObject();
              returnInfo.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
              returnInfo.addProperty("msg","认证成功");
              handler.complete(returnInfo);
            }else{
              JsonObject returnInfo= new JsonObject();
              returnInfo.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));
              returnInfo.addProperty("msg","认证失败\ncode: "+response.code+"\nreason: "+response.reason);
              handler.complete(returnInfo);
            }
            return true;
          }
        });
      }
    });
  }

  /**
   * 多因素实人认证
   * @param data
   * @param handler
   */
  @JavascriptInterface
  public void aliMultiFactor(Object data, final CompletionHandler handler) {
    // Same certifyId extraction and empty check as in aliVerifyPerson.
    String certifyId = "";
    JSONObject jsonObject = (JSONObject) data;
    if (jsonObject.has("certifyId")) {
      try {
        certifyId = jsonObject.getString("certifyId");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    if(StringUtils.isEmpty(certifyId)){
      JsonObject returnInfo= new JsonObject();
      returnInfo.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));
      returnInfo.addProperty("msg","certifyId不能为空");
      handler.complete(returnInfo);
      return;
    }
    final String finalCertifyId = certifyId;
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        //初始化ZIMFacade
        ZIMFacade zimFacade = ZIMFacadeBuilder.create(activity);
        // Prefilled with the FAIL code. Each failure case below adds its own msg to this shared
        // object before completing.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));

        // This verify overload takes no extra-params map, unlike the one in aliVerifyPerson.
        zimFacade.verify(finalCertifyId, true, new ZIMCallback() {
          @Override
          public boolean response(ZIMResponse response) {
            final int code = response.code;
            // Known codes map to the Chinese messages: 2003 device clock wrong, 2006 face scan
            // failed, 1003 interrupted, 2002 network error, 1001 system error. Any other code
            // gives unknown error, and only 1000 builds a fresh SUCCESS object.
            switch (code) {
              case 2003:
                jsonObject.addProperty("msg","客户端设备时间错误");
                handler.complete(jsonObject);
                break;

              case 1000:
                JsonObject successObject = new JsonObject();
                successObject.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
                successObject.addProperty("msg","认证成功");
                handler.complete(successObject);
                break;
              case 2006:
                jsonObject.addProperty("msg","刷脸失败");
                handler.complete(jsonObject);
                break;

              case 1003:
                jsonObject.addProperty("msg","验证中断");
                handler.complete(jsonObject);
                break;

              case 2002:
                jsonObject.addProperty("msg","网络错误");
                handler.complete(jsonObject);
                break;

              case 1001:
                jsonObject.addProperty("msg","系统错误");
                handler.complete(jsonObject);
                break;
              default:
                jsonObject.addProperty("msg","未知错误");
                handler.complete(jsonObject);
                break;
            }
            return true;
          }
        });
      }
    });
  }
}
