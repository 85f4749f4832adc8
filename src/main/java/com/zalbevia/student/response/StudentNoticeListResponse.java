/*
 * Pairs StudentNotice entries with a separately stored totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentNotice;

import java.util.List;

public class StudentNoticeListResponse extends BaseResponse {
    public int totalCount;
    public List<StudentNotice> studentNotices;

}
