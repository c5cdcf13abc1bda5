/*
 * Runs the library's Retrofit clients against a local MockWebServer through BaseApi's updateApk
 * call. The authorizing client must add the token stored under localInfo exactly once, as an
 * Authorization header prefixed TOKEN_USER:. The no-auth client, built against the server in
 * setup, must send no such header. A body with a non-zero code, or one that is not JSON, must make
 * execute throw an IOException. RetrofitCallBack must route each enqueued answer to onSuc or
 * onFail with the expected message.
 */
package com.jaldevo.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaldevo.library.BaseApi;
import com.jaldevo.library.ui.data.UpdateInfo;
import com.jaldevo.library.utils.AppSPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

/** CommonRetrofiUtils clients, RspCheckInterceptor and RetrofitCallBack against a local server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    private final MockWebServer server = new MockWebServer();
    private BaseApi api;

    @Before
    public void start() throws IOException {
        server.start();
        // The server's port is only known after start, so the client is built against its base url
        // here.
        api = CommonRetrofiUtils.getNoAuthRetrofit(server.url("/").toString()).create(BaseApi.class);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * Queues one answer; the server hands queued answers out in order, one per request.
     */
    private void answer(int status, String body) {
        server.enqueue(new MockResponse().setResponseCode(status).setBody(body));
    }

    @Test
    public void clientSendsStoredTokenOnceAndPassesCodeZero() throws Exception {
        AppSPManager.saveValue("localInfo", "token", "t-42");
        answer(200, "{\"code\":0,\"message\":\"ok\",\"result\":{\"versionCode\":9,\"versionName\":\"1.0.9\"}}");

        Response<UpdateInfo> response = CommonRetrofiUtils.getRetrofit(server.url("/").toString())
                .create(BaseApi.class).updateApk("app/version").execute();

        RecordedRequest request = server.takeRequest();
        assertEquals("/app/version", request.getPath());
        // values returns every Authorization header, so a singleton list proves the token was
        // added once: t-42 becomes TOKEN_USER:t-42.
        assertEquals(Collections.singletonList("TOKEN_USER:t-42"), request.getHeaders().values("Authorization"));
        assertEquals(9, response.body().getResult().getVersionCode());
    }

    @Test
    public void noAuthClientSendsNoStoredToken() throws Exception {
        AppSPManager.saveValue("localInfo", "token", "t-42");
        answer(200, "{\"code\":0,\"result\":{\"versionCode\":9}}");
        api.updateApk("app/version").execute();
        assertEquals(null, server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void nonZeroCodeFailsWithItsMessageAndNonJsonFails() {
        answer(200, "{\"code\":5,\"message\":\"登录已过期\"}");
        try {
            api.updateApk("app/version").execute();
            fail("code 5 passed");
        } catch (IOException e) {
            // The exception's message is the body's message field.
            assertEquals("登录已过期", e.getMessage());
        }
        answer(200, "<html>busy</html>");
        try {
            api.updateApk("app/version").execute();
            fail("non-JSON body passed");
        } catch (IOException expected) {
            // the interceptor rejects it
        }
    }

    @Test
    public void callBackRoutesEachAnswer() throws Exception {
        // A code of 0 with a result is routed to onSuc, which reports the result's versionCode, 3.
        answer(200, "{\"code\":0,\"result\":{\"versionCode\":3}}");
        assertEquals("suc 3", route());
        // A code of 0 with no result field still goes to onFail with the generic message.
        answer(200, "{\"code\":0,\"message\":\"ok\"}");
        assertEquals("fail 请求失败", route());
        // A 500 status fails the same way even though the body's code is 0.
        answer(500, "{\"code\":0}");
        assertEquals("fail 请求失败", route());
        // A non-zero code hands its own message to onFail.
        answer(200, "{\"code\":7,\"message\":\"无权限\"}");
        assertEquals("fail 无权限", route());
    }

    private String route() throws InterruptedException {
        // With capacity one, a second callback for the same call would make add throw on the
        // callback thread instead of queueing.
        final BlockingQueue<String> routed = new ArrayBlockingQueue<>(1);
        api.updateApk("app/version").enqueue(new RetrofitCallBack<UpdateInfo>() {
            @Override
            public void onSuc(Response<UpdateInfo> response) {
                routed.add("suc " + response.body().getResult().getVersionCode());
            }

            @Override
            public void onFail(String msg) {
                routed.add("fail " + msg);
            }

            @Override
            public void onAutoLogin() {
                // onAutoLogin is recorded as well, so a route there shows up as a failed
                // comparison rather than a timeout.
                routed.add("autoLogin");
            }
        });
        // Waits up to ten seconds; null means no callback ran.
        String route = routed.poll(10, TimeUnit.SECONDS);
        assertTrue("no route taken", route != null);
        return route;
    }
}
