/*
 * Pairs an int totalCount with a list of Announcement objects; the count is stored, not computed
 * from the list size.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Announcement;

import java.util.List;

public class AnnouncementListResponse extends BaseResponse {

    public int totalCount;

    public List<Announcement> organizationAnnouncements;

}
