// Stand-in for COS's server-side error (com.tencent.cos.xml.exception.CosXmlServiceException).
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudServiceException;

public class CosXmlServiceException extends QCloudServiceException {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
