// Stand-in for Tencent Cloud's temporary (STS) credentials
// (com.tencent.qcloud.core.auth.SessionQCloudCredentials): key pair and session token, valid
// from startTime to expiredTime (seconds since the epoch).
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    private final String mSecretId;
    private final String mSecretKey;
    private final String mToken;
    private final long mStartTime;
    private final long mExpiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        mSecretId = secretId;
        mSecretKey = secretKey;
        mToken = token;
        mStartTime = startTime;
        mExpiredTime = expiredTime;
    }

    @Override
    public String getSecretId() {
        return mSecretId;
    }

    @Override
    public String getSecretKey() {
        return mSecretKey;
    }

    @Override
    public boolean isValid() {
        return System.currentTimeMillis() / 1000 < mExpiredTime;
    }
}
