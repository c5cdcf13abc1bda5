/*
 * Callback that receives the bytes done so far, the total, and whether the transfer has finished.
 */
package com.jaldevo.library.wbkit.helper.progress;

/**
 * 进度回调接口
 *
 */
public interface ProgressListener {
  void onProgress(long progress, long total, boolean done);
}
