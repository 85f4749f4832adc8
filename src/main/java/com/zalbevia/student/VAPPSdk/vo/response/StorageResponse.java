/*
 * Returns one stored string value, with a null signature and an error code of 0.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class StorageResponse extends BaseVappResponse {
    public String value;

    public StorageResponse(String value) {
        this.value = value;
    }
}
