/*
 * Reports the device manufacturer and a full-display flag, with a null signature and an error code
 * of 0.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class DeviceInfoResponse extends BaseVappResponse {
    public String manufacturer;
    public boolean isFullDisplay;

    public DeviceInfoResponse(String manufacturer, boolean isFullDisplay) {
        this.manufacturer = manufacturer;
        this.isFullDisplay = isFullDisplay;
    }
}
