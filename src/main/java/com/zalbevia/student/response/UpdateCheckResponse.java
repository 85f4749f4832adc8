/*
 * Carries the result of an update check: whether an update exists, its title and detail text, and
 * a download address.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class UpdateCheckResponse extends BaseResponse {

    public Boolean hasUpdate;
    public String updateTitle;
    public String updateDetail;
    public String downloadAddress;
}
