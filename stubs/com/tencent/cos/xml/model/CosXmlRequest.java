// Stand-in for a COS request (com.tencent.cos.xml.model.CosXmlRequest): the bucket and object key.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
    private final String mBucket;
    private final String mCosPath;

    public CosXmlRequest(String bucket, String cosPath) {
        mBucket = bucket;
        mCosPath = cosPath;
    }
}
