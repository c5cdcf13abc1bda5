package com.jaldevo.library.wbkit;

/**
 * 回调接口
 */
public interface CompletionHandler<T> {
    public void complete(T retValue);   // native调用js

    public void setProgressData(T value); // native调用js file 时进度调用

    public void complete(); // native调用js
}
