/*
 * Requests user info for the kind named in type, which takes USER_TYPE_STUDENT or
 * USER_TYPE_TEACHER.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 获取userInfo请求
 *
 */
public class UserInfoRequest extends BaseVappRequest {
    //  userType（用户信息），可取USER_TYPE_STUDENT或USER_TYPE_TEACHER

    public String type;

    public static final String USER_TYPE_STUDENT = "Student";
    public static final String USER_TYPE_TEACHER = "Teacher";
}
