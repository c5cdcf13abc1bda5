/*
 * Builds Retrofit instances with Gson conversion over one of three OkHttp client setups. All three
 * share the same TLS setup and timeouts and differ only in their interceptors. The full client
 * adds the subclass interceptor, the stored token and the response-code check; the no-auth client
 * drops the token; the second no-auth client also drops the check. Each call builds a new client
 * and a new Retrofit, so nothing is cached.
 */
package com.jaldevo.library.service;

import com.jaldevo.library.common.CommonConstants;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class  RetrofitUtil<T extends Interceptor> {
  public abstract T getIntercept();

  /**
   * 获取OkHttpClient对象
   *
   * @return
   */
  private OkHttpClient getOkHttpClient() {
    // The one-element arrays carry back the socket factory and trust manager that
    // SSLCertificatesInit.init sets, which are read from index 0 below.
    SSLSocketFactory[] factorys = new SSLSocketFactory[1];
    X509TrustManager[] x509TrustManagers = new X509TrustManager[1];
    SSLCertificatesInit.init(factorys, x509TrustManagers);
    // Read and write timeouts are 3000 seconds (50 minutes), against a 20-second connect timeout.
    // Application interceptors see the request in the order they are added and the response in
    // reverse. So the token header is added before the request leaves, and RspCheckInterceptor
    // inspects the response first and can fail the call before the outer interceptors get it.
    return new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .sslSocketFactory(factorys[0], x509TrustManagers[0])
            .writeTimeout(3000, TimeUnit.SECONDS)
            .readTimeout(3000, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(getIntercept())
            .addInterceptor(new TokenIntercepter())
            .addInterceptor(new RspCheckInterceptor())
            .build();
  }
  private OkHttpClient getNoAuthOkHttpClient() {
    SSLSocketFactory[] factorys = new SSLSocketFactory[1];
    X509TrustManager[] x509TrustManagers = new X509TrustManager[1];
    SSLCertificatesInit.init(factorys, x509TrustManagers);
    return new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .sslSocketFactory(factorys[0], x509TrustManagers[0])
            .writeTimeout(3000, TimeUnit.SECONDS)
            .readTimeout(3000, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(getIntercept())
            .addInterceptor(new RspCheckInterceptor())
            .build();
  }

  /**
   * 获取OkHttpClient对象(不做响应检查)
   *
   * @return
   */
  private OkHttpClient getNoAuthOkHttpClient2() {
    SSLSocketFactory[] factorys = new SSLSocketFactory[1];
    X509TrustManager[] x509TrustManagers = new X509TrustManager[1];
    SSLCertificatesInit.init(factorys, x509TrustManagers);
    // With CommonRetrofiUtils the subclass interceptor is also RspCheckInterceptor2, so both
    // entries here just forward the request.
    return new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .sslSocketFactory(factorys[0], x509TrustManagers[0])
            .writeTimeout(3000, TimeUnit.SECONDS)
            .readTimeout(3000, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(new RspCheckInterceptor2())
            .addInterceptor(getIntercept())
            .build();
  }
  /**
   * 获取Retrofit的转换器
   *
   * @return
   */
  private GsonConverterFactory getGsonConverterFactory() {
    return GsonConverterFactory.create();
  }


  /**
   * 获取Retrofit对象
   *
   * @return
   */
  public Retrofit getRetrofits() {
    // WEB_URL must be set beforehand; Retrofit rejects a null base URL or one whose path does not
    // end in '/'.
    return new Retrofit.Builder()
            .baseUrl(CommonConstants.WEB_URL)
            .addConverterFactory(getGsonConverterFactory())
            .client(getOkHttpClient())
            .build();
  }

  public Retrofit getRetrofits(String baseUrl) {
    return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(getGsonConverterFactory())
            .client(getOkHttpClient())
            .build();
  }

  public Retrofit getNoAuthRetrofits(String baseUrl) {
    return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(getGsonConverterFactory())
            .client(getNoAuthOkHttpClient())
            .build();
  }

  public Retrofit getNoAuthRetrofits2(String baseUrl) {
    return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(getGsonConverterFactory())
            .client(getNoAuthOkHttpClient2())
            .build();
  }

}
