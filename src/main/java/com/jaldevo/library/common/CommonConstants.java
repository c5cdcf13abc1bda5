/*
 * Static settings shared across the library. Apart from REQUEST_CODE_INSTALL they are mutable, and
 * WEB_URL must be set before RetrofitUtil.getRetrofits() reads it as the base URL.
 */
package com.jaldevo.library.common;

public class CommonConstants {
  public static String WEB_URL;

  public static String APPLICATION_ID;

  public static final int REQUEST_CODE_INSTALL = 100102;

  public static String APP_DOWNLOAD_URL;

  public static String DIST_URL;
  public static String DIST_DOWNLOAD_URL;
  public static boolean isDistNet;
  public static int localDistVersion;
  public static int statusHeght;
  public static String failingUrl;
  public static int updateBtnStyle;
  public static String WEIXIN_APP_ID;
}
