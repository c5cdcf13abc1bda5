/*
 * Lets a web page in a ContainerActivity read the status bar height and change the toolbar: its
 * title, visibility and background, the back button's image and click callback, two right text
 * buttons, two right image buttons, and immersive mode. Each method casts the page's argument to
 * an org.json JSONObject, reads only the keys present, uses empty strings for absent text keys,
 * and passes the values to activity setters or fields. Each back and right button is updated
 * together with its "_fake" twin so the two views stay in step. Click callbacks are kept as
 * handler names and run through activity.webView.callHandler. JSON errors are printed and the call
 * then ends.
 */
package com.jaldevo.library.wbkit.jsapi;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.R;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.common.ContainerActivity;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.wbkit.CompletionHandler;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method reads or writes state on the inherited activity field, so all of them depend on the
 * constructor's argument.
 */
public class ToolbarJsApi extends JsApi {

    /**
     * The activity is stored without a null check, and every method below dereferences it.
     */
    public ToolbarJsApi(ContainerActivity act) {
        activity = act;
    }


    /**
     * 获取状态栏高度
     *
     * @param data
     * @param handler
     */
    @JavascriptInterface
    public void getHeight(Object data, CompletionHandler handler) {
        // Heights of 30 or less are replaced by 30, so the page never gets a value below 30. For
        // example, 24 is reported as 30 and 72 as 72. "code" and "msg" are sent as strings, while
        // "data" is a number.
        if (CommonConstants.statusHeght > 30) {
            JsonObject res = new JsonObject();
            res.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            res.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
            res.addProperty("data", CommonConstants.statusHeght);
            handler.complete(res);
        } else {
            JsonObject res = new JsonObject();
            res.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
            res.addProperty("msg", String.valueOf(JsonCode.SUCCESS.getName()));
            res.addProperty("data", 30);
            handler.complete(res);
        }
    }


    /**
     * 设置标题
     *
     * @param data
     */
    @JavascriptInterface
    public void setTitle(Object data) {
        // The cast assumes the bridge passes the page's argument as a JSONObject.
        JSONObject json = (JSONObject) data;
        try {
            // Absent keys stay empty strings, so setToolbarTitle always receives all three values,
            // even when the page sends only one.
            String title = "", fontSize = "", fontColor = "";
            if (json.has("title")) {
                title = json.getString("title");
            }
            if (json.has("fontSize")) {
                fontSize = json.getString("fontSize");
            }
            if (json.has("fontColor")) {
                fontColor = json.getString("fontColor");
            }
            activity.setToolbarTitle(title, fontSize, fontColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置导航条是否可见
     *
     * @param data
     */
    @JavascriptInterface
    public void setVisible(Object data) {
        JSONObject json = (JSONObject) data;
        try {
            // Without a "visible" key nothing changes. A value that org.json cannot read as a
            // boolean raises JSONException, which the catch below prints.
            if (json.has("visible")) {
                boolean visible = json.getBoolean("visible");
                activity.setToolbarVisible(visible);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置导航条背景色
     *
     * @param data
     */
    @JavascriptInterface
    public void setBgColor(Object data) {
        JSONObject json = (JSONObject) data;
        try {
            // An absent "color" key still calls setToolbarBg, passing an empty string.
            String bgColor = "";
            if (json.has("color")) {
                bgColor = json.getString("color");
            }

            activity.setToolbarBg(bgColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置返回按钮图片/文字
     *
     * @param data
     */
    @JavascriptInterface
    public void setBackBtn(Object data) {
        JSONObject json = (JSONObject) data;
        try {
            //Reset callback
            activity.backBtnCallBack = "";
            activity.hasBindBackButton = false;
            // The binding is cleared before this check, so a call without "callback" unbinds any
            // earlier handler. With a callback, hasBindBackButton is set to true alongside the
            // stored name.
            if (json.has("callback")) {
                activity.backBtnCallBack = json.getString("callback");
                activity.hasBindBackButton = true;
            }
            //显示返回键图片
            String imgString = "";
            if (json.has("img")) {
                imgString = json.getString("img");
            }
            // Three cases: an empty or absent "img" restores the default icon, a base64 image is
            // decoded, and any other string is treated as a URL.
            if (!StringUtils.isEmpty(imgString)) {
                if (FileUtils.isBase64Img(imgString)) {
                    // The decoding happens on the calling thread. Only the setImageDrawable calls
                    // are posted with runOnUiThread, because views must be changed on the UI
                    // thread.
                    final Drawable base64Drawable = FileUtils.stringtoBitmap(activity, imgString);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.leftBackBtn.setImageDrawable(base64Drawable);
                            activity.leftBackBtn_fake.setImageDrawable(base64Drawable);
                        }
                    });

                } else {
                    try {
                        // MalformedURLException is a kind of IOException. The inner catch
                        // therefore handles strings that are not URLs, and the outer catch handles
                        // failures while opening or reading the stream.
                        try {
                            URL imgUrl = new URL(imgString);
                            String protocol = imgUrl.getProtocol();
                            // Only http and https are fetched. For any other scheme, for example
                            // "file", the method logs and returns, leaving the current image in
                            // place; the callback fields set above still apply.
                            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                                Log.e("TAG", "unsupported image url scheme.");
                                return;
                            }
                            // The download and decoding run on the calling thread. Only the final
                            // image swap is posted to the UI thread.
                            InputStream imgStream = imgUrl.openStream();
                            final Drawable imageDrawable = Drawable.createFromStream(imgStream, "image");
                            imgStream.close();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.leftBackBtn.setImageDrawable(imageDrawable);
                                    activity.leftBackBtn_fake.setImageDrawable(imageDrawable);
                                }
                            });
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            Log.e("TAG", "resolve image url failed.");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An empty or absent "img" puts back the packaged back-arrow icon on both views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.leftBackBtn.setImageResource(R.mipmap.ic_navigation_back);
                        activity.leftBackBtn_fake.setImageResource(R.mipmap.ic_navigation_back);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 取消绑定返回按钮
     *
     * @param data
     */
    @JavascriptInterface
    public void unbindBackBtn(Object data) {
        //Reset callback
        activity.backBtnCallBack = "";
        // Clears the same two fields that setBackBtn resets and leaves the button image as it is.
        // The argument is ignored.
        activity.hasBindBackButton = false;
    }

    /**
     * 设置右侧按钮
     *
     * @param data
     */
    @JavascriptInterface
    public void setRightBtn(Object data) {
        // Fills the first right text button pair, rightTvBtn and rightTvBtn_fake. Title,
        // visibility and callback are applied independently of one another.
        JSONObject json = (JSONObject) data;
        try {
            String rTvBtnTxt = "";
            String rTvBtnFontSize = "";
            String rTvBtnFontColor = "";
            if (json.has("title")) {
                rTvBtnTxt = json.getString("title");
            }
            if (json.has("fontSize")) {
                rTvBtnFontSize = json.getString("fontSize");
            }
            if (json.has("fontColor")) {
                rTvBtnFontColor = json.getString("fontColor");
            }
            // Text and style are applied only when a non-empty title is given. Sending only
            // "fontSize" or "fontColor" therefore changes nothing, and a missing title keeps the
            // earlier text.
            if (!StringUtils.isEmpty(rTvBtnTxt)) {
                activity.setToolbarRTvBtn(activity.rightTvBtn, rTvBtnTxt, rTvBtnFontSize, rTvBtnFontColor);
                activity.setToolbarRTvBtn(activity.rightTvBtn_fake, rTvBtnTxt, rTvBtnFontSize, rTvBtnFontColor);
            }

            // Visibility is set only when the key is present, so a call that changes only the
            // title leaves the current visibility alone.
            if (json.has("visible")) {
                boolean visible = json.getBoolean("visible");
                activity.setToolbarRBtnVisible(activity.rightTvBtn, visible);
                activity.setToolbarRBtnVisible(activity.rightTvBtn_fake, visible);
            }

            // Each call with "callback" replaces both click listeners. A call without it keeps
            // whatever listener was set before.
            if (json.has("callback")) {
                //点击回调
                final String callback = json.getString("callback");
                activity.rightTvBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // new Object[0] calls the named page handler with no arguments.
                        activity.webView.callHandler(callback, new Object[0]);
                    }
                });
                activity.rightTvBtn_fake.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.webView.callHandler(callback, new Object[0]);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Works the same as setRightBtn but targets the second text button pair, rightTvBtn2 and
     * rightTvBtn2_fake.
     */
    @JavascriptInterface
    public void setRightBtn2(Object data) {
        JSONObject json = (JSONObject) data;
        try {
            String rTvBtnTxt = "";
            String rTvBtnFontSize = "";
            String rTvBtnFontColor = "";
            if (json.has("title")) {
                rTvBtnTxt = json.getString("title");
            }
            if (json.has("fontSize")) {
                rTvBtnFontSize = json.getString("fontSize");
            }
            if (json.has("fontColor")) {
                rTvBtnFontColor = json.getString("fontColor");
            }
            if (!StringUtils.isEmpty(rTvBtnTxt)) {
                activity.setToolbarRTvBtn(activity.rightTvBtn2,rTvBtnTxt, rTvBtnFontSize, rTvBtnFontColor);
                activity.setToolbarRTvBtn(activity.rightTvBtn2_fake,rTvBtnTxt, rTvBtnFontSize, rTvBtnFontColor);
            }
            if (json.has("visible")) {
                boolean visible = json.getBoolean("visible");
                activity.setToolbarRBtnVisible(activity.rightTvBtn2, visible);
                activity.setToolbarRBtnVisible(activity.rightTvBtn2_fake, visible);
            }
            if (json.has("callback")) {
                //点击回调
                final String callback = json.getString("callback");
                activity.rightTvBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.webView.callHandler(callback, new Object[0]);
                    }
                });
                activity.rightTvBtn2_fake.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.webView.callHandler(callback, new Object[0]);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the first right image button pair. The "img" string goes unchanged to
     * setToolbarRIvTvBtn, and only when it is non-empty; "visible" and "callback" follow the same
     * rules as in setRightBtn.
     */
    @JavascriptInterface
    public void setRightIvBtn(Object data) {
        JSONObject json = (JSONObject) data;
        try {
            String rIvBtnImg = "";
            if (json.has("img")) {
                rIvBtnImg = json.getString("img");
            }
            if (!StringUtils.isEmpty(rIvBtnImg)) {
                activity.setToolbarRIvTvBtn(activity.rightIvBtn, rIvBtnImg);
                activity.setToolbarRIvTvBtn(activity.rightIvBtn_fake, rIvBtnImg);
            }
            if (json.has("visible")) {
                boolean visible = json.getBoolean("visible");
                activity.setToolbarRIvBtnVisible(activity.rightIvBtn, visible);
                activity.setToolbarRIvBtnVisible(activity.rightIvBtn_fake, visible);
            }
            if (json.has("callback")) {
                //点击回调
                final String callback = json.getString("callback");
                activity.rightIvBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.webView.callHandler(callback, new Object[0]);
                    }
                });
                activity.rightIvBtn_fake.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.webView.callHandler(callback, new Object[0]);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same as setRightIvBtn but targets the second image button pair, rightIvBtn2 and
     * rightIvBtn2_fake.
     */
    @JavascriptInterface
    public void setRightIvBtn2(Object data) {
        JSONObject json = (JSONObject) data;
        try {
            String rIvBtnImg = "";
            if (json.has("img")) {
                rIvBtnImg = json.getString("img");
            }
            if (!StringUtils.isEmpty(rIvBtnImg)) {
                activity.setToolbarRIvTvBtn(activity.rightIvBtn2, rIvBtnImg);
                activity.setToolbarRIvTvBtn(activity.rightIvBtn2_fake, rIvBtnImg);
            }
            if (json.has("visible")) {
                boolean visible = json.getBoolean("visible");
                activity.setToolbarRIvBtnVisible(activity.rightIvBtn2, visible);
                activity.setToolbarRIvBtnVisible(activity.rightIvBtn2_fake, visible);
            }
            if (json.has("callback")) {
                //点击回调
                final String callback = json.getString("callback");
                activity.rightIvBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.webView.callHandler(callback, new Object[0]);
                    }
                });
                activity.rightIvBtn2_fake.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.webView.callHandler(callback, new Object[0]);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // JavaScript turns on the transparent status bar
    @JavascriptInterface
    public void setImmersive(Object data) {
        // The argument is ignored; the method only calls setBarImmersive.
        activity.setBarImmersive();
    }

    // JavaScript turns off the transparent status bar
    @JavascriptInterface
    public void closeImmersive(Object data) {
        // The argument is ignored; the method only calls CloseBarImmersive.
        activity.CloseBarImmersive();
    }

}
