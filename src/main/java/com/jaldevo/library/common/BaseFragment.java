/*
 * Base fragment that registers with EventBusHelper and calls register() once its view exists, and
 * it manages a single loading dialog. When the view is destroyed it unregisters, calls
 * unRegister() and dismisses the dialog. onDestroy then calls unRegister() a second time, so
 * subclass unRegister code must tolerate running twice.
 */
package com.jaldevo.library.common;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.R;
import com.jaldevo.library.ui.progressdialog.ZLoadingDialog;
import com.jaldevo.library.ui.progressdialog.Z_TYPE;
import com.jaldevo.library.utils.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment implements IRegister, BaseView {
  private ZLoadingDialog progressDialog;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EventBusHelper.register(this);
    register();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unRegister();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBusHelper.unregister(this);
    unRegister();
    dismissProgress();
  }
  /**
   * 展示Loading Dialog
   */
  public void showProgress(String title) {
    // Only one dialog is kept: a call while one already exists does nothing and its title is
    // ignored. getContext() must be non-null, so call this only while the fragment is attached.
    if (progressDialog == null) {
      progressDialog = new ZLoadingDialog(getContext());
      // A null or empty title falls back to the progress_loading string.
      progressDialog.setLoadingBuilder(Z_TYPE.valueOf("ROTATE_CIRCLE"))
              .setHintText(StringUtils.isEmpty(title) ? getContext().getResources().getString(R.string.progress_loading) : title)
              .setHintTextColor(Color.WHITE)
              .setCanceledOnTouchOutside(false)
              .setDialogBackgroundColor(Color.parseColor("#cc111111"))
              .show();
    }
  }

  /**
   * 取消Loading Dialog
   */
  public void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      // Clearing the field lets the next showProgress build a new dialog.
      progressDialog = null;
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventBus(Message message) {

  }

  @Override
  public void register() {

  }

  @Override
  public void unRegister() {

  }
}
