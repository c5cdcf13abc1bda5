package com.jaldevo.library.common;

/**
 * 注册监听
 * 
 */
public interface IRegister {
  /**
   * 注册
   */
  void register();

  /**
   * 取消注册
   */
  void unRegister();

}
