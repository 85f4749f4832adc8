/*
 * Holds two independent int totals, each 0 unless set and each tied to a different event type.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class EventQuickCreateInfoResponse extends BaseResponse {

    public int totalTopicCount;         // 类似话题活动类型 总共创建的话题数

    public int totalQuestionCount;      // 投票调查类型 总共创建的题目数

}
