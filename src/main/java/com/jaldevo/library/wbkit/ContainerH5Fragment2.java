/*
 * Hosts a web page inside a BaseActivity, storing every view it looks up on the activity's public
 * fields so the activity and WebViewUtil share them. Once the activity exists, it binds the
 * toolbar, the fake toolbar, the progress bar, the web view and the error views, then wires the
 * WebViewUtil helpers. It then installs its own chrome client, which moves fullscreen video into a
 * black container on the window and switches the screen to landscape until the video is hidden. It
 * chooses the start page from the network bundle, the bundled asset or a downloaded sandbox copy,
 * loads it, and adds back handling.
 */
package com.jaldevo.library.wbkit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.R;
import com.jaldevo.library.common.BaseActivity;
import com.jaldevo.library.common.BaseFragment;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.utils.AppSPManager;
import com.jaldevo.library.utils.FileUtils;

import java.io.File;

/**
 * Requires a BaseActivity host; all state apart from the fullscreen fields lives on that activity.
 */
public class ContainerH5Fragment2 extends BaseFragment {
    /**
     * Set in onActivityCreated; every later callback reads views through it, so none may run
     * before that point.
     */
    public BaseActivity baseActivity;
    /**
     * Non-null only between a shown and a hidden custom view; it is attached to the window's decor
     * view, not to this fragment's layout.
     */
    private FrameLayout fullscreenContainer;
    /**
     * Guards against a second fullscreen request while one is already showing.
     */
    private boolean isCustomViewShowing = false;
    /**
     * Callback handed over by the WebView, which must be told when fullscreen ends; it is cleared
     * after use.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain every id looked up in onActivityCreated, or those lookups return
        // null and later calls fail.
        return inflater.inflate(R.layout.layout_fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * All setup happens here because both getActivity() and getView() are available at this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that is not a BaseActivity fails fast with IllegalArgumentException before any
        // view is touched.
        if (getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
        } else {
            throw new IllegalArgumentException("请继承BaseActivity。。。");
        }
        // Both the real and the fake toolbar start GONE, and nothing in this class makes them
        // visible.
        baseActivity.toolbarLl = (LinearLayout) getView().findViewById(R.id.webtoolbar_layout);
        baseActivity.toolbarLl.setVisibility(View.GONE);
        baseActivity.toolbar = (Toolbar) getView().findViewById(R.id.webtoolbar_toolbar);
        baseActivity.leftBackBtn = (ImageView) getView().findViewById(R.id.webtoolbar_backIv);
        baseActivity.leftBackBtn.setImageResource(R.mipmap.ic_navigation_back);
        baseActivity.leftBackBtn.setVisibility(View.VISIBLE);
        baseActivity.toolbarTitleTextView = (TextView) getView().findViewById(R.id.webtoolbar_title);
        baseActivity.toolbarTitleTextView.setText(baseActivity.name);
        baseActivity.rightTvBtn = (TextView) getView().findViewById(R.id.webtoolbar_rightTv1);
        baseActivity.rightIvBtn = (ImageView) getView().findViewById(R.id.webtoolbar_rightIv1);
        baseActivity.rightTvBtn2 = (TextView) getView().findViewById(R.id.webtoolbar_rightTv2);
        baseActivity.rightIvBtn2 = (ImageView) getView().findViewById(R.id.webtoolbar_rightIv2);
        baseActivity.fakeBarLl = (LinearLayout) getView().findViewById(R.id.webtoolbar_layout_fake);
        baseActivity.fakeBarLl.setVisibility(View.GONE);
        baseActivity.toolbar_fake = (Toolbar) getView().findViewById(R.id.webtoolbar_toolbar_fake);
        baseActivity.leftBackBtn_fake = (ImageView) getView().findViewById(R.id.webtoolbar_backIv_fake);
        baseActivity.leftBackBtn_fake.setImageResource(R.mipmap.ic_navigation_back);
        baseActivity.leftBackBtn_fake.setVisibility(View.VISIBLE);
        baseActivity.toolbarTitleTextView_fake = (TextView) getView().findViewById(R.id.webtoolbar_title_fake);
        baseActivity.toolbarTitleTextView_fake.setText(baseActivity.name);
        baseActivity.rightTvBtn_fake = (TextView) getView().findViewById(R.id.webtoolbar_rightTv1_fake);
        baseActivity.rightIvBtn_fake = (ImageView) getView().findViewById(R.id.webtoolbar_rightIv1_fake);
        baseActivity.rightTvBtn2_fake = (TextView) getView().findViewById(R.id.webtoolbar_rightTv2_fake);
        baseActivity.rightIvBtn2_fake = (ImageView) getView().findViewById(R.id.webtoolbar_rightIv2_fake);
        baseActivity.progressBar = (ProgressBar) getView().findViewById(R.id.pb_webview);
        baseActivity.webView = (DWebView) getView().findViewById(R.id.wv_webview);
        baseActivity.webFl = (FrameLayout) getView().findViewById(R.id.wv_webview_Fl);
        baseActivity.errorLayout = (LinearLayout) getView().findViewById(R.id.errorLayout);
        baseActivity.reloadTv = (TextView) getView().findViewById(R.id.errorLayout_reload);
        baseActivity.fakeStatusRv = (RelativeLayout) getView().findViewById(R.id.webview_status);
        baseActivity.cameraContainer = (FrameLayout) getView().findViewById(R.id.overlay_container);
        // Reloads the URL recorded in CommonConstants.failingUrl if there is one, then shows the
        // web container and hides the error layout even when no URL was stored.
        baseActivity.reloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(CommonConstants.failingUrl)) {
                    baseActivity.webView.loadUrl(CommonConstants.failingUrl);
                }
                baseActivity.webFl.setVisibility(View.VISIBLE);
                baseActivity.errorLayout.setVisibility(View.GONE);
            }
        });
        // The helpers run first; because a WebView holds only one chrome client, the one set below
        // replaces the client from initWebChromeClient.
        WebViewUtil.initWebViewClient(baseActivity.webView, baseActivity.webFl, baseActivity.errorLayout, baseActivity.progressBar, baseActivity);
        WebViewUtil.initWebChromeClient(baseActivity.webView, baseActivity.progressBar, baseActivity);
        WebViewUtil.initPublicJsApis(baseActivity.webView, baseActivity);
        baseActivity.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 替换了 initWebChromeClient 设置的 client，进度条在此更新
                baseActivity.progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                // The bar is visible for values 0–99 and hidden exactly at 100.
                baseActivity.progressBar.setProgress(newProgress);
            }

            // Moves the player view into a new full-window container and hides the web view, so
            // only the video stays on screen.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // 如果当前已经全屏，则直接返回，避免重复全屏
                if (isCustomViewShowing) {
                    // Telling the WebView right away that the new view is hidden keeps it from
                    // waiting on a view that was never shown.
                    callback.onCustomViewHidden();
                    return;
                }
                customViewCallback = callback;
                // A new container is built for each show in the web view's context; adding it to
                // the decor view lets it cover the toolbars and the status placeholder.
                fullscreenContainer = new FrameLayout(baseActivity.webView.getContext());
                fullscreenContainer.setBackgroundColor(Color.BLACK); // 设置黑色背景
                fullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER
                ));
                ((ViewGroup) getActivity().getWindow().getDecorView()).addView(fullscreenContainer);
                baseActivity.webView.setVisibility(View.GONE);
                isCustomViewShowing = true;
                // The orientation change is posted and skipped if the activity is finishing or
                // destroyed by the time it runs.
                getActivity().runOnUiThread(() -> {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                });
            }

            // Undoes onShowCustomView in reverse: restores the web view, detaches the container,
            // notifies the WebView, returns to portrait, then clears the state.
            @Override
            public void onHideCustomView() {
                // 如果当前没有全屏，不需要退出
                if (!isCustomViewShowing || fullscreenContainer == null) return;
                baseActivity.webView.setVisibility(View.VISIBLE);
                ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(fullscreenContainer);
                // The callback can be null if it was already cleared, so the call is guarded.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                getActivity().runOnUiThread(() -> {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });
                // 清除引用并重置状态
                fullscreenContainer = null;
                customViewCallback = null;
                // Resetting the flag lets the next onShowCustomView go ahead.
                isCustomViewShowing = false;
            }
        });
        // Page choice: network bundle, else the packaged asset unless the stored version is newer
        // and the sandbox copy exists. Example: localDistVersion 5 and a stored VersionCode of 7
        // with the file present gives the sandbox path, while a stored value of 5 gives the asset.
        if (CommonConstants.isDistNet) {
            baseActivity.url = CommonConstants.DIST_URL;
        } else {
            // Version of the downloaded bundle kept under the "distInfo" preferences key.
            int distVersion = AppSPManager.getValue("distInfo", Integer.class, "VersionCode");
            if (CommonConstants.localDistVersion >= distVersion) {
                baseActivity.url = "file:///android_asset/dist/index.html";
            } else {
                // No separator is added here, so the sandbox path must already end with one.
                File file = new File(FileUtils.getSandboxFilePath(getContext()) + "dist/dist/index.html");
                if (file.exists()) {
                    baseActivity.url = "file://" + FileUtils.getSandboxFilePath(getContext()) + "dist/dist/index.html";
                } else {
                    baseActivity.url = "file:///android_asset/dist/index.html";
                }
            }
        }
        // The status bar placeholder is resized only when statusHeght is above 30 px. For example,
        // 72 sets a height of 72, while 0 leaves the layout's own height.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = baseActivity.fakeStatusRv.getLayoutParams();
                if (CommonConstants.statusHeght > 30) {
                    params.height = CommonConstants.statusHeght;
                    baseActivity.fakeStatusRv.setLayoutParams(params);
                }

            }
        });
        // Loads only after the clients and the URL are set, so the first page load already reports
        // through them.
        baseActivity.webView.loadUrl(baseActivity.url);
        initListener();
    }

    /**
     * Both back buttons and the hardware back key apply the same order: a JavaScript callback
     * bound by the page, then web history, then finishing the activity.
     */
    private void initListener() {
        //后退事件
        baseActivity.leftBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截默认事件，有回调则调用回调方法，否则后退或关闭页面
                if (baseActivity.hasBindBackButton && !StringUtils.isSpace(baseActivity.backBtnCallBack)) {
                    // The page's handler takes over completely: nothing is popped and the activity
                    // stays open.
                    baseActivity.webView.callHandler(baseActivity.backBtnCallBack, new Object[]{});
                } else if (baseActivity.webView != null && baseActivity.webView.canGoBack()) {
                    //原生
                    baseActivity.webView.goBack();
                } else {
                    // The activity always finishes with RESULT_OK; the "result" extra is added
                    // only when windowCallBackValue is non-empty.
                    Intent intent = new Intent();
                    if (!StringUtils.isEmpty(baseActivity.windowCallBackValue)) {
                        intent.putExtra("result", baseActivity.windowCallBackValue);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            }
        });
        // Same logic as the real back button, for the fake toolbar; a change to one must be copied
        // to the other.
        baseActivity.leftBackBtn_fake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截默认事件，有回调则调用回调方法，否则后退或关闭页面
                if (baseActivity.hasBindBackButton && !StringUtils.isSpace(baseActivity.backBtnCallBack)) {
                    baseActivity.webView.callHandler(baseActivity.backBtnCallBack, new Object[]{});
                } else if (baseActivity.webView != null && baseActivity.webView.canGoBack()) {
                    //原生
                    baseActivity.webView.goBack();
                } else {
                    Intent intent = new Intent();
                    if (!StringUtils.isEmpty(baseActivity.windowCallBackValue)) {
                        intent.putExtra("result", baseActivity.windowCallBackValue);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            }
        });
        // Only ACTION_DOWN of the back key is handled here; key-up events and other keys fall
        // through.
        baseActivity.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (baseActivity.hasBindBackButton && !StringUtils.isSpace(baseActivity.backBtnCallBack)) {
                            baseActivity.webView.callHandler(baseActivity.backBtnCallBack, new Object[]{});
                        } else if (baseActivity.webView != null && baseActivity.webView.canGoBack()) {
                            baseActivity.webView.goBack();
                        } else {
                            //判断当前版本是否支持evaluateJavascript方法，如果支持，则执行evaluateJavascript
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // Calls the page's onBack() first and finishes only inside the
                                // result callback, so the script runs before the activity closes,
                                // whatever value it returns.
                                baseActivity.webView.evaluateJavascript("javascript:onBack()",
                                        new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                // Skips finishing if the web view reference has been
                                                // cleared by the time the script returns.
                                                if (baseActivity.webView != null) {
                                                    Intent intent = new Intent();
                                                    if (!StringUtils.isEmpty(baseActivity.windowCallBackValue)) {
                                                        intent.putExtra("result", baseActivity.windowCallBackValue);
                                                    }
                                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                                    getActivity().finish();
                                                }
                                            }
                                        });
                            }
                        }
                        // Consuming the key stops the activity's default back handling, so closing
                        // happens only through the branches above.
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
