/*
 * A share response that adds a hashtag, a credit amount and a state string to the BaseResponse
 * fields.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.teacher.network.BaseResponse;

public class DouyinShareRepsonse extends BaseResponse {

    public String hashtag;
    public int credit;
    public String state;
}
