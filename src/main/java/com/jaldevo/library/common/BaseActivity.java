/*
 * Base activity whose onCreate locks the screen to portrait, installs the ZIMFacade SDK, registers
 * with EventBusHelper, inflates the subclass layout and then calls the register hook. register()
 * also runs on state save and restore, so subclass register code must tolerate repeated calls.
 * onDestroy unregisters from EventBusHelper and then calls unRegister.
 */
package com.jaldevo.library.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.LayoutRes;

import com.alipay.face.api.ZIMFacade;
import com.jaldevo.library.utils.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * activity基类
 */
public abstract class BaseActivity extends ContainerActivity implements IRegister, BaseView {
    /**
     * 上下文对象
     */
    public Context mContext;

    /**
     * 布局ID
     *
     * @return 布局ID
     */
    public abstract @LayoutRes
    int layoutID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before layoutID() and register() run, so subclasses can already use mContext there.
        mContext = this;
        ZIMFacade.install(this);
        EventBusHelper.register(this);
        //禁止横竖屏切换
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(layoutID());
        register();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the activity itself, the same object that mContext holds once onCreate has run.
     */
    public Context getContext() {
        return this;
    }

    @Override
    public void register() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        register();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        register();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void unRegister() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        unRegister();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty main-thread subscriber for Message posts; subclasses override it to react to events
     * delivered through the registration made in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message message) {

    }

}
