/*
 * Carries one int count.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class StudentNoticeUnreadCountResponse extends BaseResponse {

    public int count;
}
