/*
 * Presenter for the main screen, adding nothing beyond BasePresenter for MainContract's view.
 */
package com.jaldevo.digitaltransaction.ui;

import com.jaldevo.library.common.BasePresenter;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {
}
