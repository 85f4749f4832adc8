/*
 * Carries the device manufacturer and a full-display flag; its error code stays 0, the success
 * value.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

public class DeviceInfoResponse extends BaseVappResponse {
    public DeviceInfoResponse(String manufacturer, boolean isFullDisplay) {
        this.manufacturer = manufacturer;
        this.isFullDisplay = isFullDisplay;
    }

    public String manufacturer;
    public boolean isFullDisplay;
}
