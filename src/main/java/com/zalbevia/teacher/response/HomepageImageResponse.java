/*
 * Response describing one homepage image by path, description, image URL and expiry time.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class HomepageImageResponse extends BaseResponse {
    public String path;
    public String desc;
    /**
     * Boxed Long, so it stays null when absent instead of reading 0.
     */
    public Long expireTime;
    public String imgUrl;

}
