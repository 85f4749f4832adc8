/*
 * Pairs an access token string with its expiry time, stored as a long.
 */
package com.zalbevia.student.response.vo;

public class AccessToken {
    public String token;

    public long expireTime;
}
