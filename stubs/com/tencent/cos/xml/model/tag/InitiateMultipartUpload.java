// Stand-in for COS's multipart-upload start reply (com.tencent.cos.xml.model.tag.InitiateMultipartUpload).
package com.tencent.cos.xml.model.tag;

public class InitiateMultipartUpload {
    public String uploadId;
}
