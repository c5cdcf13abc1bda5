/*
 * Result codes sent back to JavaScript, each pairing a number with a Chinese message; getByCode
 * maps a number back to its constant.
 */
package com.jaldevo.library.wbkit.jsapi;

/**
 * json码定义
 */

public enum JsonCode {
  SUCCESS(0,"处理成功"),
  FAIL(1,"处理失败"),
  UNAUTH(2,"没有权限"),
  SYS_ERROR(9,"系统错误");

  private int code;
  private String name;

  private JsonCode(int code, String name){
    this.code=code;
    this.name=name;
  }

  /**
   * Scans the constants in order, so 9 gives SYS_ERROR, while an unlisted code such as 3 gives
   * null.
   */
  public static JsonCode getByCode(int code){
    for(int i=0;i< JsonCode.values().length;i++){
      JsonCode e=JsonCode.values()[i];
      if(e.code==code){
        return e;
      }
    }
    return null;
  }

  public int getCode(){
    return this.code;
  }

  public String getName(){
    return this.name;
  }

}
