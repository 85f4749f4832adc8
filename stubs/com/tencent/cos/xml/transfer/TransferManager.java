// Stand-in for COS's transfer manager (com.tencent.cos.xml.transfer.TransferManager): starts an
// upload task of a local file or content Uri into a bucket.
package com.tencent.cos.xml.transfer;

import android.net.Uri;

import com.tencent.cos.xml.CosXmlSimpleService;

public class TransferManager {
    private final CosXmlSimpleService mService;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        mService = service;
    }

    /**
     * The uploadId is ignored and every upload starts from the beginning; the real manager resumes
     * the multipart upload that has that ID.
     */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(mService, bucket, cosPath, srcPath, null);
        task.start();
        return task;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, Uri uri, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(mService, bucket, cosPath, null, uri);
        task.start();
        return task;
    }
}
