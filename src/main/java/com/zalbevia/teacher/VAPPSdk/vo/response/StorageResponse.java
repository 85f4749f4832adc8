/*
 * Carries one stored string value with the base response fields.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

public class StorageResponse extends BaseVappResponse {
    public StorageResponse(String value) {
        this.value = value;
    }

    public String value;
}
