// Stand-in for the CLS send callback (com.tencentcloudapi.cls.android.producer.Callback).
package com.tencentcloudapi.cls.android.producer;

public interface Callback {
    void onCompletion(Result result);
}
