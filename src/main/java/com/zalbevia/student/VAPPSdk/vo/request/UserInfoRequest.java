/*
 * Request whose type string is compared with USER_TYPE_STUDENT or USER_TYPE_TEACHER, written with
 * the same capitals.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class UserInfoRequest extends BaseVappRequest {
    public static final String USER_TYPE_STUDENT="Student";
    public static final String USER_TYPE_TEACHER="Teacher";

    public String type;
}
