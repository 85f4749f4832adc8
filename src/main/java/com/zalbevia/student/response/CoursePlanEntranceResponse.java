/*
 * Holds one boolean flag, show, which reads false if never assigned.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class CoursePlanEntranceResponse extends BaseResponse {
    public boolean show;
}
