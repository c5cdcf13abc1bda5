package com.jaldevo.library.service;

/**
 * 接口响应的通用结构：code 为 0 表示成功，message 为提示信息，result 为业务数据。
 * RetrofitCallBack 以 result 是否为空区分成功与失败。
 */
public class RspModel<R> {
  private String message;
  private R result;

  public String getMessage() {
    return message;
  }

  public R getResult() {
    return result;
  }
}
