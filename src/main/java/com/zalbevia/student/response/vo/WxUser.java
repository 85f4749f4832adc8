/*
 * Three private strings behind plain getters and setters that neither check nor copy anything, so
 * each field reads back exactly what was last set and is null until then.
 */
package com.zalbevia.student.response.vo;

/**
 * The WeChat account a WeChat login code resolves to; token is the app token bound to it.
 */
public class WxUser {

    private String token;
    private String nickname;
    private String headImgUrl;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }
}
