/*
 * Forwards each request unchanged and returns the response without inspecting it.
 */
package com.jaldevo.library.service;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 不做检查，直接放行的拦截器
 *
 */

public class
RspCheckInterceptor2 implements Interceptor {
  @Override
  public Response intercept(Chain chain) throws IOException {
    return chain.proceed(chain.request());

  }

}
