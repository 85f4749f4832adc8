/*
 * Response for an app update check, with a title, detail text, download address and an update
 * flag.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class UpdateCheckResponse extends BaseResponse {
    public String updateDetail;
    /**
     * Boxed Boolean, so it can be null; unboxing it in a condition such as if (hasUpdate) throws
     * NullPointerException when it is unset.
     */
    public Boolean hasUpdate;
    public String downloadAddress;
    public String updateTitle;
}
