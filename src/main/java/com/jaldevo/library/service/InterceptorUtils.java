package com.jaldevo.library.service;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

public class InterceptorUtils {

  private static final Charset UTF8 = Charset.forName("UTF-8");

  /**
   * 读取响应体的文本。内容被缓冲后读取其副本，调用方仍可照常读取该响应体。
   */
  public static String getRspData(ResponseBody responseBody) throws IOException {
    if (responseBody == null) {
      return "";
    }
    BufferedSource source = responseBody.source();
    source.request(Long.MAX_VALUE);
    Charset charset = UTF8;
    MediaType contentType = responseBody.contentType();
    if (contentType != null) {
      charset = contentType.charset(UTF8);
    }
    return source.getBuffer().clone().readString(charset);
  }
}
