/*
 * Retries a failed or unsuccessful HTTP exchange a bounded number of times inside the interceptor
 * chain, waiting longer before each attempt. Each retry is logged with the session id from
 * TAIManager and the request's seqId header. proceedSafely turns I/O failures into null and
 * remembers them, so the loop treats a thrown exception and a non-2xx response the same way.
 */
package com.tencent.taisdkinner.http;

import com.tencent.taisdk.TAIManager;
import com.tencent.taisdkinner.log.TAILogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RetryInterceptor implements Interceptor {
    private long retryDelayMs;
    /**
     * Set by proceedSafely on each failed attempt; intercept throws it only when the final attempt
     * also produced no response.
     */
    private IOException lastException;

    public RetryInterceptor() {
        this.retryDelayMs = RetryConfig.retryDelay;
    }


    private Response proceedSafely(Chain chain, Request request) {
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            e.printStackTrace();
            lastException = e;
            return null;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String seqId = request.header("seqId");
        Response response = proceedSafely(chain, request);
        int retryNum = 0;
        // 请求成功或已达到最大重试次数，则返回
        while ((response == null || !response.isSuccessful()) && retryNum < RetryConfig.maxRetries) {
            retryNum++;
            try {
                // The delay grows linearly: with a retryDelay of 500 the waits are 500, 1000 and
                // 1500 ms. An interrupt is swallowed and the retry still goes ahead.
                Thread.sleep(retryDelayMs * retryNum);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String sessionId = TAIManager.getInstance().getSessionId();

            // 创建JSON对象
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("sessionId", sessionId);
                jsonObject.put("seqId", seqId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TAILogger.log("TAISDK", "retry", "retryNum:" + retryNum, null, jsonObject.toString());
            // 重新发送请求
            if (response != null) {
                // The unsuccessful response is closed before the next attempt so that its body and
                // connection are released.
                response.close();
            }
            response = proceedSafely(chain, request);
        }
        if (response == null) {
            throw lastException;
        } else {
            return response;
        }
    }

    public static class Factory {
        public Factory() {
        }

        public RetryInterceptor create() {
            return new RetryInterceptor();
        }

    }

}
