/*
 * Adds download progress to an OkHttp client. addProgress takes the handler stored by
 * setProgressHandler and adds a network interceptor that wraps each response body. The wrapped
 * body's source counts bytes as they are read and reports them. The handler sits in a static slot
 * that addProgress clears, so setProgressHandler must be called before each addProgress that
 * should report.
 */
package com.jaldevo.library.wbkit.helper.progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 给 OkHttpClient 加上下载进度：响应体被读取时，把已读字节数报告给 setProgressHandler 设置的处理器。
 */
public class ProgressHelper {

  private static ProgressHandler mProgressHandler;

  /**
   * 设置接收进度的处理器，下一个 addProgress 得到的客户端向它报告。
   */
  public static void setProgressHandler(ProgressHandler progressHandler) {
    mProgressHandler = progressHandler;
  }

  /**
   * @param builder 为 null 时新建一个 OkHttpClient.Builder
   */
  public static OkHttpClient.Builder addProgress(OkHttpClient.Builder builder) {
    if (builder == null) {
      builder = new OkHttpClient.Builder();
    }
    // Copying the handler into a local lets the listener keep it after the static field is
    // cleared.
    final ProgressHandler handler = mProgressHandler;
    mProgressHandler = null; // one handler per client: a later client without one reports to nobody
    final ProgressListener listener = new ProgressListener() {
      @Override
      public void onProgress(long progress, long total, boolean done) {
        // With no handler set, bytes are still counted, but nothing is reported.
        if (handler != null) {
          handler.sendMessage(new ProgressBean(progress, total, done));
        }
      }
    };
    // As a network interceptor it wraps the body before OkHttp's transparent decompression, so the
    // counts are of bytes as received. Every response with a body through this client is wrapped.
    builder.addNetworkInterceptor(new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.body() == null) {
          return response;
        }
        return response.newBuilder()
            .body(new ProgressResponseBody(response.body(), listener))
            .build();
      }
    });
    return builder;
  }

  private static class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
      this.responseBody = responseBody;
      this.listener = listener;
    }

    @Override
    public MediaType contentType() {
      return responseBody.contentType();
    }

    @Override
    public long contentLength() {
      return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
      // The tracked source is built once and cached. A new one per call would restart the count
      // and lose bytes already buffered.
      if (bufferedSource == null) {
        bufferedSource = Okio.buffer(track(responseBody.source()));
      }
      return bufferedSource;
    }

    private Source track(Source source) {
      return new ForwardingSource(source) {
        long totalBytesRead = 0L;

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
          long bytesRead = super.read(sink, byteCount);
          // A read of -1 marks end of stream and adds nothing. For example, reads of 8192, 4000
          // and then -1 report 8192, 12192, and finally 12192 with done true.
          totalBytesRead += bytesRead != -1 ? bytesRead : 0;
          // contentLength is -1 when the length is unknown. This call runs on whatever thread
          // reads the body, so a handler has to pass the work to its own thread.
          listener.onProgress(totalBytesRead, contentLength(), bytesRead == -1);
          return bytesRead;
        }
      };
    }
  }
}
