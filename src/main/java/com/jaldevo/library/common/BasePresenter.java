/*
 * Holds the attached view between the attachView and detachView calls.
 */
package com.jaldevo.library.common;

public abstract class BasePresenter<T extends  BaseView> implements IBasePresenter<T> {
    public T mRootView;

    @Override
    public void attachView(T rootView) {
        mRootView = rootView;
    }

    /**
     * Returns true when no view is attached, either before attachView or after detachView.
     */
    public boolean checkView() {
        return mRootView == null;
    }

    @Override
    public void detachView() {
        if (mRootView != null) {
            mRootView = null;
        }
    }

}
