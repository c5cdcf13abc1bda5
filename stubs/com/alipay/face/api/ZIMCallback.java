// Stand-in for the face-verification SDK's ZIMCallback (com.alipay.face.api), not the real SDK.
package com.alipay.face.api;

public interface ZIMCallback {
    /** Receives the verification's answer; returns whether the caller handled it. */
    boolean response(ZIMResponse response);
}
