package com.jaldevo.library.ui.data;

import java.util.Map;

/**
 * 下单（BaseApi.getPayParam）的应答：code 为 200 时 data.data 是提交给支付地址的表单参数。
 */
public class PayData {
  private int code;
  private PayParam data;

  public int getCode() {
    return code;
  }

  public PayParam getData() {
    return data;
  }

  public static class PayParam {
    private Map<String, Object> data;

    public Map<String, Object> getData() {
      return data;
    }
  }
}
