// Stand-in for the Tencent COS (object storage) client (com.tencent.cos.xml.CosXmlSimpleService).
// There is no storage cloud here: a bucket is a folder under the app's files dir
// (files/cos/<bucket>/<key>), and uploads run on this service's worker threads.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CosXmlSimpleService {
    private final Context mContext;
    private final CosXmlServiceConfig mConfig;
    private final QCloudCredentialProvider mCredentialProvider;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "CosXmlSimpleService");
        thread.setDaemon(true);
        return thread;
    });

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider provider) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConfig = config;
        mCredentialProvider = provider;
    }

    // The members below serve the transfer stand-in (com.tencent.cos.xml.transfer).

    public Context getContext() {
        return mContext;
    }

    public void execute(Runnable work) {
        mExecutor.execute(work);
    }

    public QCloudCredentials getCredentials() throws QCloudClientException {
        return mCredentialProvider.getCredentials();
    }

    public File objectFile(String bucket, String key) {
        return new File(new File(new File(mContext.getFilesDir(), "cos"), bucket), key);
    }

    public String objectUrl(String bucket, String key) {
        return mConfig.objectUrl(bucket, key);
    }
}
