// Small replacement for the face-verification SDK's APICallback (not the real SDK): the answer of an asynchronous call.
package com.veldavan.face.network;

public interface APICallback<T> {
    void onSuccess(T result);

    void onError(String errorCode, String errorMsg, T result);
}
