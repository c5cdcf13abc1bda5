/*
 * Turns HTTP-200 JSON replies whose code field is non-zero into IOExceptions, which Retrofit
 * reports through onFailure; all other replies pass on unchanged.
 */
package com.jaldevo.library.service;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应检查拦截器：返回code非0时抛出携带message的异常
 *
 */

public class
RspCheckInterceptor implements Interceptor {
  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Response response = chain.proceed(request);
    try {
      if (response.code() == 200) {
        ResponseBody responseBody = response.body();
        String data = InterceptorUtils.getRspData(responseBody);
        JSONObject jsonObject = new JSONObject(data);

        if (jsonObject.has("code")) {
          if (0 != jsonObject.getInt("code")) {
            // A non-zero code with no message field is not treated as an error. For example,
            // {"code":401,"message":"expired"} throws "expired", while {"code":401} passes
            // through.
            if (jsonObject.has("message")) {
              String msg = jsonObject.getString("message");
              throw new IOException(msg);
            }
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      // A body that is not a JSON object fails the call with an IOException that has no message,
      // so onFail receives null.
      throw new IOException();
    } catch (Exception e){
      // The IOException thrown above lands here and is rethrown; any other exception is dropped
      // and the response is returned.
      if (e instanceof IOException){
        throw (IOException) e;
      }
    }
    return response;

  }

}
