/*
 * Hosts a web page in a fragment and hands its toolbar, fake toolbar, progress bar, error layout
 * and DWebView to public fields of the owning BaseActivity, so the activity and WebViewUtil can
 * drive them. All setup runs in onActivityCreated in a fixed order: check the host type, look up
 * the views, let WebViewUtil install its clients and JS APIs, then set a new chrome client for
 * progress and fullscreen video, load baseActivity.url and attach the back handlers. The three
 * fullscreen fields track at most one custom view at a time. Each back path first calls a
 * page-bound JS handler, then tries web history, and finally finishes the activity with a result.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.R;
import com.jaldevo.library.common.BaseActivity;
import com.jaldevo.library.common.BaseFragment;
import com.jaldevo.library.common.CommonConstants;

public class ContainerH5Fragment extends BaseFragment {
    /**
     * Host activity whose public fields receive the views looked up here; it is null until
     * onActivityCreated runs.
     */
    public BaseActivity baseActivity;
    /**
     * Black container added to the window's decor view while a custom view (such as fullscreen
     * video) is shown; null otherwise.
     */
    private FrameLayout fullscreenContainer;
    /**
     * Callback from onShowCustomView that is told the view is hidden when fullscreen ends; cleared
     * together with the container.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * True from a successful onShowCustomView until onHideCustomView finishes, so a second show
     * request is refused.
     */
    private boolean isCustomViewShowing = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; every view lookup waits for onActivityCreated, which reads
        // them through getView().
        return inflater.inflate(R.layout.layout_fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Precondition: the fragment writes into BaseActivity fields, so any other host activity
        // fails here with an exception.
        if (!(getActivity() instanceof BaseActivity)) {
            throw new IllegalArgumentException("请继承BaseActivity。。。");
        }
        baseActivity = (BaseActivity) getActivity();
        // The real toolbar starts hidden and is shown further down only when baseActivity.name is
        // not empty.
        baseActivity.toolbarLl = getView().findViewById(R.id.webtoolbar_layout);
        baseActivity.toolbar = (Toolbar)getView().findViewById(R.id.webtoolbar_toolbar);
        baseActivity.toolbar.setVisibility(View.GONE);

        baseActivity.leftBackBtn = (ImageView)getView().findViewById(R.id.webtoolbar_backIv);
        baseActivity.leftBackBtn.setImageResource(R.mipmap.ic_navigation_back);
        baseActivity.leftBackBtn.setVisibility(View.VISIBLE);

        baseActivity.toolbarTitleTextView = (TextView)getView().findViewById(R.id.webtoolbar_title);
        baseActivity.toolbarTitleTextView.setText(baseActivity.name);

        baseActivity.rightTvBtn = (TextView)getView().findViewById(R.id.webtoolbar_rightTv1);
        baseActivity.rightIvBtn = (ImageView)getView().findViewById(R.id.webtoolbar_rightIv1);
        baseActivity.rightTvBtn2 = (TextView)getView().findViewById(R.id.webtoolbar_rightTv2);
        baseActivity.rightIvBtn2 = (ImageView)getView().findViewById(R.id.webtoolbar_rightIv2);


        // The fake bar gets the same set of views as the real toolbar, with its own back button
        // shown and the same title.
        baseActivity.fakeBarLl = getView().findViewById(R.id.webtoolbar_layout_fake);
        baseActivity.toolbar_fake = (Toolbar)getView().findViewById(R.id.webtoolbar_toolbar_fake);

        baseActivity.leftBackBtn_fake = (ImageView)getView().findViewById(R.id.webtoolbar_backIv_fake);
        baseActivity.leftBackBtn_fake.setImageResource(R.mipmap.ic_navigation_back);
        baseActivity.leftBackBtn_fake.setVisibility(View.VISIBLE);

        baseActivity.toolbarTitleTextView_fake = (TextView)getView().findViewById(R.id.webtoolbar_title_fake);
        baseActivity.toolbarTitleTextView_fake.setText(baseActivity.name);

        baseActivity.rightTvBtn_fake = (TextView)getView().findViewById(R.id.webtoolbar_rightTv1_fake);
        baseActivity.rightIvBtn_fake = (ImageView)getView().findViewById(R.id.webtoolbar_rightIv1_fake);
        baseActivity.rightTvBtn2_fake = (TextView)getView().findViewById(R.id.webtoolbar_rightTv2_fake);
        baseActivity.rightIvBtn2_fake = (ImageView)getView().findViewById(R.id.webtoolbar_rightIv2_fake);

        baseActivity.progressBar = (ProgressBar)getView().findViewById(R.id.pb_webview);
        baseActivity.webView = (DWebView)getView().findViewById(R.id.wv_webview);
        baseActivity.fakeStatusRv = (RelativeLayout)getView().findViewById(R.id.webview_status);
        baseActivity.webFl = (FrameLayout)getView().findViewById(R.id.wv_webview_Fl);


        baseActivity.errorLayout=(LinearLayout)getView().findViewById(R.id.errorLayout);
        baseActivity.reloadTv=(TextView)getView().findViewById(R.id.errorLayout_reload);
        baseActivity.cameraContainer= (FrameLayout) getView().findViewById(R.id.overlay_container);
        // Reload retries CommonConstants.failingUrl only when it is non-empty, but it always shows
        // the web frame again and hides the error layout.
        baseActivity.reloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(CommonConstants.failingUrl)) {
                    baseActivity.webView.loadUrl(CommonConstants.failingUrl);
                }
                baseActivity.webFl.setVisibility(View.VISIBLE);
                baseActivity.errorLayout.setVisibility(View.GONE);

            }
        });

        // The helpers receive the views before the chrome client is replaced below, so they work
        // on the finished view set.
        WebViewUtil.initWebViewClient(baseActivity.webView,baseActivity.webFl,baseActivity.errorLayout,baseActivity.progressBar,baseActivity);
        WebViewUtil.initWebChromeClient(baseActivity.webView,baseActivity.progressBar,baseActivity);
        WebViewUtil.initPublicJsApis(baseActivity.webView,baseActivity);

        // A WebView keeps only one chrome client, so any client set by initWebChromeClient is
        // replaced from here on.
        baseActivity.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 替换了 initWebChromeClient 设置的 client，进度条在此更新
                baseActivity.progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                baseActivity.progressBar.setProgress(newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // At most one custom view is shown at a time; a repeated request is refused by
                // telling its callback the view is already hidden.
                if (isCustomViewShowing) {
                    // 如果已經在顯示自定義視圖，通知隱藏新視圖後直接返回
                    callback.onCustomViewHidden();
                    return;
                }

                // 保存回調引用
                customViewCallback = callback;

                // 創建全屏容器
                fullscreenContainer = new FrameLayout(baseActivity.webView.getContext());
                fullscreenContainer.setBackgroundColor(Color.BLACK); // 黑色背景

                // 創建LayoutParams
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER
                );

                // 將視頻view添加到容器中
                fullscreenContainer.addView(view, params);

                // 將容器添加到根布局
                ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
                rootView.addView(fullscreenContainer);

                // 隱藏原始WebView
                baseActivity.webView.setVisibility(View.GONE);

                isCustomViewShowing = true;

                // 強制橫屏
                getActivity().runOnUiThread(() -> {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                });
            }

            @Override
            public void onHideCustomView() {
                // Ignores a hide call with no matching show, or a second hide after cleanup has
                // already run.
                if (!isCustomViewShowing || fullscreenContainer == null) {
                    return;
                }

                // 恢復WebView
                baseActivity.webView.setVisibility(View.VISIBLE);

                // 移除全屏容器
                ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
                rootView.removeView(fullscreenContainer);

                // 調用回調
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }

                // 恢復豎屏
                getActivity().runOnUiThread(() -> {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });

                // 清理引用
                fullscreenContainer = null;
                customViewCallback = null;
                isCustomViewShowing = false;
            }
        });

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = baseActivity.fakeStatusRv.getLayoutParams();
                // The height is changed only above 30; a value of 24, for example, leaves the
                // layout's own height in place.
                if(CommonConstants.statusHeght>30){
                    layoutParams.height = CommonConstants.statusHeght;
                    baseActivity.fakeStatusRv.setLayoutParams(layoutParams);
                }
            }
        });
        if (!StringUtils.isEmpty(baseActivity.name)){
            baseActivity.toolbar.setVisibility(View.VISIBLE);
        }
        // The URL loads only after all clients and JS APIs are installed, so the first page load
        // already uses them.
        baseActivity.webView.loadUrl(baseActivity.url);
        initListener();

    }
    /**
     * The toolbar button, the fake toolbar button and the hardware back key follow the same
     * three-step order.
     */
    private void initListener(){
        baseActivity.leftBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The page's handler is used only when hasBindBackButton is set and
                // backBtnCallBack is not null or blank; it is called with no arguments.
                if (baseActivity.hasBindBackButton && !StringUtils.isSpace(baseActivity.backBtnCallBack)) {
                    // 前端绑定了返回键监听
                    // 执行绑定监听
                    baseActivity.webView.callHandler(
                            baseActivity.backBtnCallBack,
                            new Object[]{}
                    );
                } else {
                    if(baseActivity.webView != null && baseActivity.webView.canGoBack()){
                        baseActivity.webView.goBack();
                    }else {
                        // 普通返回处理
                        Intent intent = new Intent();
                        if (!StringUtils.isEmpty(baseActivity.windowCallBackValue)) {
                            intent.putExtra("result", baseActivity.windowCallBackValue);
                        }
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                }
            }
        });


        // Same rules as the toolbar back button, applied to the fake bar's button.
        baseActivity.leftBackBtn_fake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (baseActivity.hasBindBackButton && !StringUtils.isSpace(baseActivity.backBtnCallBack)) {
                    // 前端绑定了返回键监听
                    // 执行绑定监听
                    baseActivity.webView.callHandler(
                            baseActivity.backBtnCallBack,
                            new Object[]{}
                    );

                } else {
                    if(baseActivity.webView != null && baseActivity.webView.canGoBack()){
                        baseActivity.webView.goBack();
                    }else {
                        // 普通返回处理
                        Intent intent = new Intent();
                        if (!StringUtils.isEmpty(baseActivity.windowCallBackValue)) {
                            intent.putExtra("result", baseActivity.windowCallBackValue);
                        }
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                }
            }
        });


        baseActivity.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so the matching key-up of a back press returns
                // false.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (baseActivity.hasBindBackButton && !StringUtils.isSpace(baseActivity.backBtnCallBack)) {
                                // 前端绑定了返回键监听
                                // 执行绑定监听
                                baseActivity.webView.callHandler(
                                        baseActivity.backBtnCallBack,
                                        new Object[]{}
                                );
                            } else {
                                if (baseActivity.webView != null && baseActivity.webView.canGoBack()) {
                                    baseActivity.webView.goBack();
                                } else {
                                    // On KitKat and later, the page's onBack() runs first and the
                                    // activity finishes in its callback; below KitKat nothing
                                    // happens, but the key is still consumed.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        baseActivity.webView.evaluateJavascript("javascript:onBack()", new ValueCallback<String>() {

                                            @Override
                                            public void onReceiveValue(String value) {
                                                // The activity closes whatever onBack() returns, as
                                                // long as the web view reference is still set.
                                                if (baseActivity.webView != null) {
                                                    // H5没有关闭窗口，执行关闭窗口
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
                            }
                            // Back is consumed on every path, so the activity's own back handling
                            // does not also run.
                            return true;
                    }
                }
                // Other keys and other actions go on to the web view's normal handling.
                return false;
            }
        });
    }
}
