package com.jaldevo.library.common;

/**
 * mvp P层接口
 * 
 * @param <T>
 */
public interface IBasePresenter<T extends BaseView> {
  /**
   * 绑定View
   *
   * @param view mRootView
   */
  void attachView(T view);

  /**
   * 解绑View
   */
  void detachView();

}
