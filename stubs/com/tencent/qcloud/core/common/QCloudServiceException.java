// Stand-in for Tencent Cloud's server-side error (com.tencent.qcloud.core.common.QCloudServiceException).
package com.tencent.qcloud.core.common;

public class QCloudServiceException extends Exception {
    public QCloudServiceException(String message) {
        super(message);
    }
}
