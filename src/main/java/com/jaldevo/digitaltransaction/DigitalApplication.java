/*
 * Runs app-wide setup when the process starts. attachBaseContext installs MultiDex before onCreate
 * runs, so classes in secondary dex files can load. onCreate then initializes the utility library,
 * starts install tracking and crash reporting only if the user has agreed, and copies build and
 * resource values into static CommonConstants fields that other code reads.
 */
package com.jaldevo.digitaltransaction;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.jaldevo.library.common.BaseApplication;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.utils.AppSPManager;
import com.fm.openinstall.OpenInstall;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * <p>
 * Description:这里进行全局初始化
 */
public class DigitalApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        initUmengSDK();
        initConstants();
    }

    private void initUmengSDK() {
        // A missing stored value fails this check, as does any value other than "1"; in either
        // case neither OpenInstall nor crash reporting is started.
        if (StringUtils.equals(AppSPManager.getValue("localInfo",String.class,"isAgreeYS"), "1")) {
            OpenInstall.preInit(this);
            initBugly();
        }
    }

    private void initBugly() {
        // The strategy reports a fixed channel and a device name built from manufacturer and
        // model, e.g. "Xiaomi M2012K11AC".
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("App_store");
        strategy.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
        CrashReport.initCrashReport(getApplicationContext(), getString(R.string.BUGLY_ID), false, strategy);
    }

    private void initConstants() {
        CommonConstants.APPLICATION_ID = BuildConfig.APPLICATION_ID;
        CommonConstants.WEB_URL = getString(R.string.WEB_URL);
        // Both URLs append a fixed name to the same APP_DOWNLOAD_URL prefix, so that resource must
        // end where a file name can follow.
        CommonConstants.APP_DOWNLOAD_URL = getString(R.string.APP_DOWNLOAD_URL) + "app.apk";
        CommonConstants.DIST_DOWNLOAD_URL = getString(R.string.APP_DOWNLOAD_URL) + "android.jsp";
        // Integer.parseInt throws NumberFormatException if DIST_VERSION or UPDATE_BTN is not a
        // plain integer, which aborts startup.
        CommonConstants.localDistVersion = Integer.parseInt(getString(R.string.DIST_VERSION));
        // Only the exact string "1" enables this; "true" or " 1" give false.
        CommonConstants.isDistNet = StringUtils.equals(getString(R.string.ISNET), "1");
        CommonConstants.DIST_URL = getString(R.string.DIST_URL);
        CommonConstants.WEIXIN_APP_ID = getString(R.string.WEIXIN_APP_ID);
        CommonConstants.updateBtnStyle = Integer.parseInt(getString(R.string.UPDATE_BTN));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
