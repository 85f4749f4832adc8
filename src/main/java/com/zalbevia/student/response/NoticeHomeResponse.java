/*
 * Collects the notice home data: the class list, an organization flag, the newest single
 * announcement, notice and credit log entry, and three unread counts. The counts are separate
 * ints, so an unread count can be nonzero while the matching latest item is null, and reading one
 * field tells nothing about another.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Clazz;
import com.zalbevia.student.response.vo.OrgAnnouncement;
import com.zalbevia.student.response.vo.StudentCreditLog;
import com.zalbevia.student.response.vo.StudentNotice;

import java.util.List;

public class NoticeHomeResponse extends BaseResponse {

    public List<Clazz> classList;

    /**
     * 是否加入机构
     */
    public boolean hasOrganization;

    //最新一条公告
    public OrgAnnouncement organizationAnnouncement;

    /**
     * 所有课未读通知数量
     */
    public int unreadNoticeCount;

    /**
     * 所有课未读公告数量
     */
    public int unreadAnnouncementCount;

    /**
     * 未读积分流水数量
     */
    public int unreadStudentCreditLogCount;

    //最新的一条通知
    public StudentNotice studentNotice;

    //最新积分流水
    public StudentCreditLog studentCreditLog;


}
