/*
 * Base Retrofit callback that routes each response to onSuc or onFail, based on the HTTP code and
 * the body's result and message fields.
 */
package com.jaldevo.library.service;

import com.blankj.utilcode.util.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network errors and interceptor IOExceptions go to onFail with their message.
 */
public abstract class RetrofitCallBack<T extends RspModel> implements Callback<T> {
  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    if (response != null) {
      // Only 200 counts as success; a 200 whose body is null calls neither onSuc nor onFail.
      if (response.raw().code() == 200) {
        if (response.body() != null && response.body().getResult() != null) {
          onSuc(response);
        }else if (response.body() != null && response.body().getResult() == null){
          LogUtils.e("网络请求",response);
          onFail("请求失败");
        }
      } else {
        LogUtils.e("网络请求",response);
        // Retrofit parses body() only for 2xx codes. So a 404 falls through to the generic text,
        // while a 201 whose body carries a message reports that message.
        if (response.body()!= null && response.body().getMessage() != null){
          onFail(response.body().getMessage());
        }else {
          onFail("请求失败");
        }
      }
    } else {
      if (response.errorBody() != null){
        LogUtils.e("网络请求",response);
        onFail("请求失败");
      }
    }
  }

  @Override
  public void onFailure(Call<T> call, Throwable t) {
    LogUtils.e("网络请求",t.toString());
    // A non-zero code thrown by RspCheckInterceptor ends here too, with its message.
    onFail(t.getMessage());
  }

  /**
   * 成功
   */
  public abstract void onSuc(Response<T> response);

  /**
   * 失败
   */
  public abstract void onFail(String msg);

  public abstract void onAutoLogin();
}
