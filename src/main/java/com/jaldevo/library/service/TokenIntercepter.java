/*
 * Adds the locally stored token to each outgoing request as an Authorization header, or sends the
 * request unchanged when no token is stored.
 */
package com.jaldevo.library.service;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.utils.AppSPManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class
TokenIntercepter implements Interceptor {

    private static final String TOKEN_KEY = "Authorization";
    // 拦截下请求，在请求头中添加token
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // 拿到本地的token 如果本地没有则不添加
        String token = AppSPManager.getValue("localInfo", String.class, "token");

        // 判断token是否存在，如果不存在就让请求正常进行，如果存在则在请求头中添加token
        if (!StringUtils.isEmpty(token)) {
            // addHeader appends, so an Authorization header already on the request is kept
            // alongside this one; a token abc is sent as TOKEN_USER:abc.
            Request.Builder builder = originalRequest.newBuilder()
                    .addHeader(TOKEN_KEY, "TOKEN_USER:" + token);

            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        } else {
            return chain.proceed(originalRequest);
        }


    }

}
