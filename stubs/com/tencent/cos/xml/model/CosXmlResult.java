// Stand-in for a COS result (com.tencent.cos.xml.model.CosXmlResult): where the object now lives.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
