/*
 * Carries a showEntrance flag with the image and link URLs that go with it.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class StudentCourseEntranceResponse extends BaseResponse {
    public boolean showEntrance;
    public String imageUrl;
    public String linkUrl;
}
