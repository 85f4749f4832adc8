/*
 * User profile of id, display name and portrait URL, used to register the user with an external
 * service.
 */
package com.zalbevia.teacher.response.vo;

/**
 * 用于向融云注册用户
 */

public class RCUserInfo {

    public String userId;
    public String name;
    public String portraitUrl;
}
