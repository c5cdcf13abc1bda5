package com.jaldevo.library.common;

/**
 * 基类View
 *
 */
public interface BaseView {
  /**
   * 展示Loading Dialog
   */
  void showProgress(String title);

  /**
   * 取消Loading Dialog
   */
  void dismissProgress();

}
