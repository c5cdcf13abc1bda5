/*
 * Value object for one progress report. It is built on the thread reading the body and handed to a
 * ProgressHandler, and it has no setters.
 */
package com.jaldevo.library.wbkit.helper.progress;

/**
 * 一次进度：已读字节数、总长度（未知为 -1）、是否读完。
 */
public class ProgressBean {
  private long bytesRead;
  private long contentLength;
  private boolean done;

  public ProgressBean(long bytesRead, long contentLength, boolean done) {
    this.bytesRead = bytesRead;
    this.contentLength = contentLength;
    this.done = done;
  }

  public long getBytesRead() {
    return bytesRead;
  }

  public long getContentLength() {
    return contentLength;
  }

  public boolean isDone() {
    return done;
  }
}
