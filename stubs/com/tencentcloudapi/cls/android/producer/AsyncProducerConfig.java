// Stand-in for the Tencent Cloud Log Service (CLS) producer settings
// (com.tencentcloudapi.cls.android.producer.AsyncProducerConfig).
package com.tencentcloudapi.cls.android.producer;

import android.content.Context;

public class AsyncProducerConfig {
    final String mEndpoint;
    final String mSecretId;
    final String mSecretKey;
    final String mSourceIp;

    public AsyncProducerConfig(Context context, String endpoint, String secretId, String secretKey, String token, String sourceIp) {
        mEndpoint = endpoint;
        mSecretId = secretId;
        mSecretKey = secretKey;
        mSourceIp = sourceIp;
    }
}
