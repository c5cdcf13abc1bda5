/*
 * Base class for the JavaScript bridge objects. It holds the ContainerActivity that subclasses
 * set, and it builds the two standard reply shapes, each carrying a string code and a msg.
 */
package com.jaldevo.library.wbkit.jsapi;

import com.jaldevo.library.common.ContainerActivity;
import com.google.gson.JsonObject;

/**
 * jsapi
 */
public class JsApi {

  protected ContainerActivity activity;

  /**
   * 构造json数据
   * @return
   */
  public JsonObject createJsonObject(){
    JsonObject jsonObject = new JsonObject();
    // Codes are stored as strings, so a success reply carries "0" rather than the number 0.
    jsonObject.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
    jsonObject.addProperty("msg",String.valueOf(JsonCode.SUCCESS.getName()));
    return jsonObject;
  }

  /**
   * 构建错误信息
   * @param errMsg
   * @return
   */
  public JsonObject createErrorJsonObject(String errMsg){
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));
    jsonObject.addProperty("msg",errMsg);
    return jsonObject;
  }

}
