// Stand-in for a COS upload task (com.tencent.cos.xml.transfer.COSXMLUploadTask). On the service's
// worker thread it asks the credential provider for credentials (as the real client does before
// signing), copies the file or Uri content into the bucket folder with progress, and reports the
// object's URL. A listener set after the task has ended still gets the outcome. Where the system
// property "cos.store" names an object store on this machine (the stand-in server's file store), the
// object is also put there under its key, where the backend and other users read it.
package com.tencent.cos.xml.transfer;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COSXMLUploadTask {
    private final CosXmlSimpleService mService;
    private final String mBucket;
    private final String mCosPath;
    private final String mSrcPath;
    private final Uri mSrcUri;
    private final CosXmlRequest mRequest;

    private CosXmlResultListener mResultListener;
    private CosXmlProgressListener mProgressListener;
    private TransferStateListener mStateListener;
    private volatile boolean mCanceled;
    private boolean mDone;
    private CosXmlResult mResult;
    private CosXmlClientException mClientException;
    private CosXmlServiceException mServiceException;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String cosPath, String srcPath, Uri srcUri) {
        mService = service;
        mBucket = bucket;
        mCosPath = cosPath;
        mSrcPath = srcPath;
        mSrcUri = srcUri;
        mRequest = new CosXmlRequest(bucket, cosPath);
    }

    void start() {
        mService.execute(this::run);
    }

    /**
     * The listener is dropped here because this stub uploads in one part, while the real task
     * calls it with the upload ID when a multipart upload begins, so that the upload can be
     * resumed later.
     */
    public void setInitMultipleUploadListener(InitMultipleUploadListener listener) {
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        mProgressListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        mStateListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        boolean done;
        synchronized (this) {
            mResultListener = listener;
            done = mDone;
        }
        if (done) {
            deliver(listener);
        }
    }

    public void cancel() {
        mCanceled = true;
    }

    private void run() {
        state(TransferState.IN_PROGRESS);
        try {
            QCloudCredentials credentials = mService.getCredentials();
            if (credentials == null || TextUtils.isEmpty(credentials.getSecretId())) {
                finish(null, null, new CosXmlServiceException("InvalidAccessKeyId: no credentials"));
                return;
            }
            String key = mCosPath.replaceFirst("^/+", "");
            File object = mService.objectFile(mBucket, key);
            copy(object);
            String store = System.getProperty("cos.store");
            if (store != null && !mCanceled) {
                put(new java.net.URL(store + key), object);
            }
            if (mCanceled) {
                state(TransferState.CANCELED);
                return;
            }
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.accessUrl = mService.objectUrl(mBucket, key);
            finish(result, null, null);
        } catch (Exception e) {
            finish(null, new CosXmlClientException(e), null);
        }
    }

    private void copy(File target) throws IOException {
        long total;
        InputStream in;
        if (mSrcUri != null) {
            try (AssetFileDescriptor fd = mService.getContext().getContentResolver().openAssetFileDescriptor(mSrcUri, "r")) {
                total = fd == null ? -1 : fd.getLength();
            }
            in = mService.getContext().getContentResolver().openInputStream(mSrcUri);
            if (in == null) {
                throw new IOException("cannot open " + mSrcUri);
            }
        } else {
            File src = new File(mSrcPath);
            total = src.length();
            in = new FileInputStream(src);
        }
        target.getParentFile().mkdirs();
        long done = 0;
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while (!mCanceled && (n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                CosXmlProgressListener listener = mProgressListener;
                if (listener != null && total > 0) {
                    listener.onProgress(done, total);
                }
            }
        }
        if (mCanceled) {
            target.delete();
        }
    }

    private static void put(java.net.URL url, File object) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(object)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException("object store answered " + connection.getResponseCode());
        }
        connection.disconnect();
    }

    private void finish(CosXmlResult result, CosXmlClientException clientException, CosXmlServiceException serviceException) {
        state(result != null ? TransferState.COMPLETED : TransferState.FAILED);
        CosXmlResultListener listener;
        synchronized (this) {
            mResult = result;
            mClientException = clientException;
            mServiceException = serviceException;
            mDone = true;
            listener = mResultListener;
        }
        if (listener != null) {
            deliver(listener);
        }
    }

    private void deliver(CosXmlResultListener listener) {
        if (mResult != null) {
            listener.onSuccess(mRequest, mResult);
        } else {
            listener.onFail(mRequest, mClientException, mServiceException);
        }
    }

    private void state(TransferState state) {
        TransferStateListener listener = mStateListener;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
