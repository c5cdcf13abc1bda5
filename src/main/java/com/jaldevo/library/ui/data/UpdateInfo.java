package com.jaldevo.library.ui.data;

import com.jaldevo.library.service.RspModel;

/**
 * 应用更新检查（BaseApi.updateApk）的应答：result 为服务端最新版本。
 */
public class UpdateInfo extends RspModel<UpdateInfo.Version> {

  public static class Version {
    /** 最新版本号，与应用的 versionCode 比较 */
    private int versionCode;
    private String versionName;
    /** 更新说明，"/n" 表示换行 */
    private String versionInfo;

    public int getVersionCode() {
      return versionCode;
    }

    public String getVersionName() {
      return versionName;
    }

    public String getVersionInfo() {
      return versionInfo;
    }
  }
}
