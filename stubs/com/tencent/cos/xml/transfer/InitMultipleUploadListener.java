// Stand-in for COS's multipart-upload start listener
// (com.tencent.cos.xml.transfer.InitMultipleUploadListener). The stand-in uploads in one part, so
// it is never called.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.model.tag.InitiateMultipartUpload;

public interface InitMultipleUploadListener {
    void onSuccess(InitiateMultipartUpload initiateMultipartUpload);
}
