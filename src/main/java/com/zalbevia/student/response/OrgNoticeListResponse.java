/*
 * Pairs OrgAnnouncement entries with a totalCount int kept apart from the list's size.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.OrgAnnouncement;

import java.util.List;

public class OrgNoticeListResponse extends BaseResponse{
    public int totalCount;
    public List<OrgAnnouncement> organizationAnnouncements;
}
