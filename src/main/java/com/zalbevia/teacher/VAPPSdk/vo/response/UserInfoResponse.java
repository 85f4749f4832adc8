/*
 * Wraps a Teacher object in the base response fields.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

import com.zalbevia.teacher.response.vo.Teacher;

public class UserInfoResponse extends BaseVappResponse {
    public Teacher teacher;
}
