/*
 * Holds the app facts sent to the page. Gson reads the private fields directly, so the field names
 * are the JSON keys, and the setters are the only way to fill them.
 */
package com.jaldevo.library.wbkit.data;

/**
 * App facts answered to base.appInfo (serialised with Gson).
 */
public class AppInfo {
    private String sys;
    private String versionCode;
    private String versionName;
    private int distVersionCode;

    public void setSys(String sys) {
        this.sys = sys;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDistVersionCode(int distVersionCode) {
        this.distVersionCode = distVersionCode;
    }
}
