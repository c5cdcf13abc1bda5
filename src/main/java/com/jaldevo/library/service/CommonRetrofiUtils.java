/*
 * Static shortcuts that build a new instance and a new Retrofit on every call, using the
 * pass-through RspCheckInterceptor2 as the subclass interceptor.
 */
package com.jaldevo.library.service;

import retrofit2.Retrofit;

public class
CommonRetrofiUtils extends RetrofitUtil<RspCheckInterceptor2> {

  @Override
  public RspCheckInterceptor2 getIntercept() {
    return new RspCheckInterceptor2();
  }

  public static Retrofit getRetrofit(){
    return new CommonRetrofiUtils().getRetrofits();
  }

  //动态域名
  public static Retrofit getRetrofit(String webUrl){
    return new CommonRetrofiUtils().getRetrofits(webUrl);
  }

  /**
   * Without TokenIntercepter: a stored token is not sent.
   */
  public static Retrofit getNoAuthRetrofit(String webUrl){
    return new CommonRetrofiUtils().getNoAuthRetrofits(webUrl);
  }

  /**
   * Sends no token and runs no RspCheckInterceptor, so a body with a non-zero code still reaches
   * the callback as an ordinary response.
   */
  public static Retrofit getNoAuthRetrofit2(String webUrl){
    return new CommonRetrofiUtils().getNoAuthRetrofits2(webUrl);
  }
}
