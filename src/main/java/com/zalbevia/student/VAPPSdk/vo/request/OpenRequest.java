/*
 * Request to open a URL with a VAppParams payload, a noReady flag and a kernel choice.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import com.zalbevia.student.VAPPSdk.vo.VAppParams;

public class OpenRequest extends BaseVappRequest {

    public static final byte KERNEL_TYPE_X5 = 1;
    public static final byte KERNEL_TYPE_CROSSWALK = 2;
    /**
     * Defaults to KERNEL_TYPE_X5 when the caller sets nothing.
     */
    public byte kernelType = KERNEL_TYPE_X5;

    public String url;
    public VAppParams data;
    public boolean noReady;
}
