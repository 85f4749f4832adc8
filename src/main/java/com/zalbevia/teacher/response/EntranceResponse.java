/*
 * Pairs an ad image URL string with a showAd flag that is false unless set.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class EntranceResponse extends BaseResponse {

    public String adImageUrl;

    public boolean showAd;

}
