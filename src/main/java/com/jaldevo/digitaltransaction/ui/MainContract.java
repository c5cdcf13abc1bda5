/*
 * Declares the presenter and view contracts for the main screen, both empty beyond their base
 * interfaces.
 */
package com.jaldevo.digitaltransaction.ui;

import com.jaldevo.library.common.BaseView;
import com.jaldevo.library.common.IBasePresenter;

public interface MainContract {
    interface Presenter extends IBasePresenter<View> {
    }

    interface View extends BaseView {
    }
}
