// Stand-in for Tencent Cloud's caching credential source
// (com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider): keeps the credentials that
// fetchNewCredentials returns until they expire, then fetches new ones.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public abstract class BasicLifecycleCredentialProvider implements QCloudCredentialProvider {
    private QCloudLifecycleCredentials mCredentials;

    @Override
    public synchronized QCloudCredentials getCredentials() throws QCloudClientException {
        if (mCredentials == null || !mCredentials.isValid()) {
            mCredentials = fetchNewCredentials();
        }
        return mCredentials;
    }

    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;
}
