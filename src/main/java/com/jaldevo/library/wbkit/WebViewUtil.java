/*
 * Wires a DWebView to its hosting activity and answers a few device questions. initPublicJsApis
 * registers the script bridge objects, and initWebViewClient installs a WebViewClient that hands
 * external-app URL schemes to installed apps and swaps in a local error page when loading fails.
 * initWebChromeClient adds a WebChromeClient that drives a progress bar. The client installers
 * capture the views and activity they are given in anonymous callbacks. The other static helpers
 * report navigation bar presence and height and whether a package is installed, and getHttpClient
 * lazily builds a shared OkHttp client.
 */
package com.jaldevo.library.wbkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.common.ContainerActivity;
import com.jaldevo.library.ui.panterdialog.PanterDialog;
import com.jaldevo.library.ui.panterdialog.enums.Animation;
import com.jaldevo.library.ui.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.library.wbkit.jsapi.BaseJsApi;
import com.jaldevo.library.wbkit.jsapi.MediaJsApi;
import com.jaldevo.library.wbkit.jsapi.NativeJsApi;
import com.jaldevo.library.wbkit.jsapi.ToolbarJsApi;
import com.jaldevo.library.wbkit.jsapi.WindowJsApi;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class WebViewUtil {
    /**
     * Created on the first getHttpClient call and reused afterwards; null until then.
     */
    private static OkHttpClient httpClient;

    /**
     * Registers five bridge objects, each built with the same activity, under the namespace names
     * that page script uses to reach them.
     */
    public static void initPublicJsApis(DWebView webview, ContainerActivity activity) {
        webview.addJavascriptObject(new BaseJsApi(activity), "base");
        webview.addJavascriptObject(new WindowJsApi(activity), "h5");
        webview.addJavascriptObject(new ToolbarJsApi(activity), "bar");
        webview.addJavascriptObject(new MediaJsApi(activity), "media");
        webview.addJavascriptObject(new NativeJsApi(activity), "native");
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name. getIdentifier returns 0
     * when no such resource exists, and the method then returns 0 instead of reading a size.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resource_id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resource_id > 0)
            height = resources.getDimensionPixelSize(resource_id);
        return height;
    }

    /**
     * Compares the full physical display height with the height reported for app content, and
     * counts any positive gap as a bar. For example, a real height of 2340 and a usable height of
     * 2210 leave a 130 pixel gap, giving true.
     */
    public static boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        return (realHeight - displayHeight) > 0;
    }

    /**
     * Requires both a measured gap and a positive system dimension, so a device that declares the
     * dimension but shows no gap returns false.
     */
    public static boolean isVirtualNavigationEnabled(Context context) {
        return hasNavigationBar(context) && getNavigationBarHeight(context) > 0;
    }

    /**
     * Does a linear scan over every installed package, comparing names case-insensitively. An
     * empty list or a null name yields false.
     */
    public static boolean checkAppsIsExist(Context context, String packagename) {
        List<PackageInfo> packageinfos = context.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packageinfos.size(); i++) {
            if (packageinfos.get(i).packageName
                    .equalsIgnoreCase(packagename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the client only once, with 10-second connect, read and write timeouts, a pool keeping
     * up to 5 idle connections for 5 minutes, and retries on connection failure. Later calls
     * return the same instance.
     */
    private static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5L, TimeUnit.MINUTES))
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return httpClient;
    }

    public static void initWebViewClient(final DWebView webview, final FrameLayout frameLayout, final LinearLayout errorLayout, final ProgressBar progressBar, final Activity activity) {

        String userAgentString = webview.getSettings().getUserAgentString();
        // Each call appends the marker again, so calling this twice on one WebView leaves it in
        // the user agent twice. The marker then goes with every request this WebView makes.
        webview.getSettings().setUserAgentString(userAgentString + ";innerApp=true");

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Three external-app schemes are handled alike. If the target app has a launch
                // intent, the URL is handed to it, the WebView steps back, and true stops the
                // WebView from loading the scheme URL. If the app is missing, a dialog is shown
                // and control falls through to the checks below. Any exception returns false,
                // which leaves the URL to the WebView.
                try {
                    if (request.getUrl().toString().startsWith("alipays://")) {
                        if (activity.getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone") != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                            activity.startActivity(intent);
                            // Going back leaves the WebView on the page before the one that issued
                            // the scheme URL.
                            webview.goBack();
                            return true;
                        } else {
                            // Both buttons step the WebView back. The positive one first opens a
                            // download page through an ACTION_VIEW intent and then dismisses the
                            // dialog; isCancelable(false) keeps the dialog from being cancelled
                            // outside its buttons.
                            new PanterDialog(activity)
                                    .setMessage("未检测到支付宝客户端，请安装后重试。")
                                    .setNegative("取消", new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog panterDialog) {
                                            webview.goBack();
                                        }
                                    })
                                    .setPositive("立即安装", new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog panterDialog) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ds.alipay.com/?from=pc"));
                                            activity.startActivity(intent);
                                            webview.goBack();
                                            panterDialog.dismiss();
                                        }
                                    })
                                    .withAnimation(Animation.SLIDE)
                                    .isCancelable(false)
                                    .show();
                        }
                    } else if (request.getUrl().toString().startsWith("upwrp://")) {
                        // Same flow as the first scheme, with its own package check, message and
                        // download page.
                        if (activity.getPackageManager().getLaunchIntentForPackage("com.unionpay") != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                            activity.startActivity(intent);
                            webview.goBack();
                            return true;
                        } else {
                            new PanterDialog(activity)
                                    .setMessage("未检测到云闪付客户端，请安装后重试。")
                                    .setNegative("取消")
                                    .setNegative("取消", new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog panterDialog) {
                                            webview.goBack();
                                        }
                                    })
                                    .setPositive("立即安装", new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog panterDialog) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cn.unionpay.com/upowhtml/cn/templates/quickPass/quickPass.html"));
                                            activity.startActivity(intent);
                                            webview.goBack();
                                            panterDialog.dismiss();
                                        }
                                    })
                                    .withAnimation(Animation.SLIDE)
                                    .isCancelable(false)
                                    .show();
                        }
                    } else if (request.getUrl().toString().startsWith("weixin://")) {
                        // Same flow again for the third scheme, with its own package, message and
                        // download page.
                        if (activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm") != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                            activity.startActivity(intent);
                            webview.goBack();
                            return true;
                        } else {
                            new PanterDialog(activity)
                                    .setMessage("未检测到微信客户端，请安装后重试。")
                                    .setNegative("取消")
                                    .setNegative("取消", new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog panterDialog) {
                                            webview.goBack();
                                        }
                                    })
                                    .setPositive("立即安装", new OnDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClicked(PanterDialog panterDialog) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://weixin.qq.com/"));
                                            activity.startActivity(intent);
                                            webview.goBack();
                                            panterDialog.dismiss();
                                        }
                                    })
                                    .withAnimation(Animation.SLIDE)
                                    .isCancelable(false)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
                // Navigations with a known hit target are loaded in this WebView
                if (view.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                    LogUtils.e("webveiw1", request.getUrl().toString());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Loading the URL explicitly and returning true makes this WebView handle
                        // the navigation itself.
                        webview.loadUrl(request.getUrl().toString());
                    } else {
                        webview.loadUrl(request.toString());
                    }
                    return true;
                }
                // Reached for navigations with no hit target, such as redirects not started by a
                // tap; from here only markers in the URL decide the outcome.
                LogUtils.e("webveiw2", request.getUrl().toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // reBack=true finishes the activity but does not return, so the method still
                    // goes on to the reOpen check. For example, a URL ending in ?reBack=true with
                    // no hit target finishes the activity and then returns false.
                    if (!StringUtils.isEmpty(request.getUrl().toString()) && request.getUrl().toString().contains("reBack=true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    }
                    // reOpen=true makes the WebView load the URL itself and consume the request.
                    // Any other URL returns false, so the WebView loads it the default way.
                    if (!StringUtils.isEmpty(request.getUrl().toString()) && request.getUrl().toString().contains("reOpen=true")) {
                        webview.loadUrl(request.getUrl().toString());
                        return true;
                    }
                } else {
                    if (!StringUtils.isEmpty(request.toString()) && request.toString().contains("reBack=true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    }
                    if (!StringUtils.isEmpty(request.getUrl().toString()) && request.getUrl().toString().contains("reOpen=true")) {
                        webview.loadUrl(request.toString());
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar is optional here: a null bar skips the visibility changes.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onPageFinished(webView, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Unsupported-scheme errors are ignored and the current page stays. Every other
                // error swaps in the local error page.
                if (errorCode != ERROR_UNSUPPORTED_SCHEME) {
                    // The failing URL is stored in the shared CommonConstants field, except when
                    // the error page itself failed, so the real target is not overwritten by the
                    // error page's own address.
                    if (!StringUtils.isEmpty(failingUrl) && !StringUtils.equals(failingUrl, "file:///android_asset/error.html")) {
                        CommonConstants.failingUrl = failingUrl;
                    }
                    LogUtils.e("错误url：" + errorCode);
                    LogUtils.e("错误url：" + failingUrl);
                    // After loading the error asset, the frame is hidden and the error layout
                    // shown, so both views must be non-null.
                    view.loadUrl("file:///android_asset/error.html");
                    frameLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every certificate error cancels the load instead of proceeding.
                sslErrorHandler.cancel();
            }
        });
    }

    /**
     * Unlike initWebViewClient, this method uses progressBar without a null check, so it must be
     * non-null.
     */
    public static void initWebChromeClient(final DWebView webView, final ProgressBar progressBar, final Activity activity) {

        webView.setWebChromeClient(new WebChromeClient() {
            // Alert, confirm and prompt dialogs keep the default WebChromeClient behaviour.
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      final JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any other value shows it with that progress, so 42 sets
                // the bar to 42. onPageFinished in initWebViewClient also hides the bar.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

}
