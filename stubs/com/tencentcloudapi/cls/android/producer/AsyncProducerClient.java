// Stand-in for the Tencent Cloud Log Service (CLS) producer
// (com.tencentcloudapi.cls.android.producer.AsyncProducerClient). There is no log cloud here:
// on a worker thread each log goes to logcat under its topic, and the callback hears success,
// or an authorization failure when the producer was made without a key pair.
package com.tencentcloudapi.cls.android.producer;

import android.text.TextUtils;
import android.util.Log;

import com.tencentcloudapi.cls.android.producer.common.LogItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncProducerClient {
    private static final String TAG = "CLS";

    private final AsyncProducerConfig mConfig;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AsyncProducerClient");
        thread.setDaemon(true);
        return thread;
    });

    public AsyncProducerClient(AsyncProducerConfig config) {
        mConfig = config;
    }

    public Future<Result> putLogs(String topicId, List<LogItem> logItems, Callback callback) {
        List<LogItem> items = new ArrayList<>(logItems);
        return mExecutor.submit(() -> {
            Result result;
            if (TextUtils.isEmpty(mConfig.mSecretId) || TextUtils.isEmpty(mConfig.mSecretKey)) {
                result = new Result(false, "AuthFailure", "missing secret id or key");
            } else {
                for (LogItem item : items) {
                    Log.i(TAG, topicId + " " + mConfig.mSourceIp + " " + item);
                }
                result = new Result(true, null, null);
            }
            if (callback != null) {
                callback.onCompletion(result);
            }
            return result;
        });
    }
}
