package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

/**
 * Douyin share parameters; state is returned with the share result and checked against it.
 */
public class DouyinShareResponse extends BaseResponse {

    public String hashtag; //要分享的抖音图文 hash tag
    public int credit; // 分享获得的学分
    public String state; //防止跨站请求伪造
}
