/*
 * Holds image, path and description strings plus an expireTime kept as a boxed Long.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class HomepageImageResponse extends BaseResponse {
    public String imgUrl;
    public String path;
    public String desc;
    /**
     * Boxed, so it can be null; unboxing a null value into a long throws NullPointerException.
     */
    public Long expireTime;
}
