package com.jaldevo.library.wbkit.helper.progress;

import android.os.Message;

/**
 * 进度处理：读取线程上 sendMessage 发出进度，handleMessage 在 ResponseHandler 的线程上处理，
 * onProgress 为最终回调。
 */
public abstract class ProgressHandler {

  protected abstract void sendMessage(ProgressBean progressBean);

  protected abstract void handleMessage(Message message);

  protected abstract void onProgress(long progress, long total, boolean done);
}
