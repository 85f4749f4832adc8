/*
 * Extends BaseResponse with one Announcement, held in the organizationAnnouncement field.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Announcement;

public class AnnouncementInfoResponse extends BaseResponse {

    public Announcement organizationAnnouncement;

}
