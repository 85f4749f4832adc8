/*
 * Token string paired with an expiry time held as a long.
 */
package com.zalbevia.teacher.response.vo;

public class AccessToken {

	public String token;
	public long expireTime;
}
