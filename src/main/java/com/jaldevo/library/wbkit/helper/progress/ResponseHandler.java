/*
 * Links Android Handler dispatch to ProgressHandler: messages sent to this handler are processed
 * on its Looper's thread and passed on unchanged.
 */
package com.jaldevo.library.wbkit.helper.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把进度消息交给所属 ProgressHandler 的 handleMessage（在构造时给定的 Looper 上）。
 */
public class ResponseHandler extends Handler {

  private final ProgressHandler mProgressHandler;

  public ResponseHandler(ProgressHandler progressHandler, Looper looper) {
    super(looper);
    mProgressHandler = progressHandler;
  }

  @Override
  public void handleMessage(Message msg) {
    mProgressHandler.handleMessage(msg);
  }
}
