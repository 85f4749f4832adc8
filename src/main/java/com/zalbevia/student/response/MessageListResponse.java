/*
 * Pairs StudentMessage entries with totalCount, an independent int rather than the list's size.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentMessage;

import java.util.List;

public class MessageListResponse extends BaseResponse {
    public int totalCount;
    public List<StudentMessage> studentMessageList;
}
