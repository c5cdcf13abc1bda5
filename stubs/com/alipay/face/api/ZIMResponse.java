// Stand-in for the face-verification SDK's ZIMResponse (com.alipay.face.api), not the real SDK.
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String reason;

    public ZIMResponse(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
