/*
 * Turns progress reports into messages for a ResponseHandler bound to the main looper. sendMessage
 * may be called from any thread, while handleMessage unpacks each ProgressBean and calls
 * onProgress with its bytes read, content length and done flag on the UI thread.
 */
package com.jaldevo.library.wbkit.helper.progress;

import android.os.Looper;
import android.os.Message;

public abstract class DownloadProgressHandler extends ProgressHandler {

  //进度更新
  private static final int DOWNLOAD_PROGRESS = 1;

  //更新UI
  protected ResponseHandler mHandler = new ResponseHandler(this, Looper.getMainLooper());

  /**
   * 发送进度
   * @param progressBean
   */
  @Override
  protected void sendMessage(ProgressBean progressBean) {
    // obtainMessage takes a pooled Message tagged DOWNLOAD_PROGRESS, and sendToTarget queues it on
    // the main looper.
    mHandler.obtainMessage(DOWNLOAD_PROGRESS, progressBean)
        .sendToTarget();
  }

  /**
   * 处理下载进度
   * @param msg
   */
  @Override
  protected void handleMessage(Message msg) {
    switch (msg.what) {
      case DOWNLOAD_PROGRESS:
        ProgressBean progressBean = (ProgressBean) msg.obj;
        onProgress(progressBean.getBytesRead(), progressBean.getContentLength(),
            progressBean.isDone());
        break;
      default:
        break;
    }
  }
}
