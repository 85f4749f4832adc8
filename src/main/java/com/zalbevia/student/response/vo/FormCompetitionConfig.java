/*
 * Competition settings: step kind, ranking rule and size, days and daily task count; every field
 * is boxed and may be null, so unboxing a null one throws.
 */
package com.zalbevia.student.response.vo;

public class FormCompetitionConfig {

    public static final byte TYPE_RECORD_VIDEO  = 1;
    public static final byte TYPE_DUB_MERGE  = 2;

    public static final byte RANK_SORT_RULE_LIKE_COUNT = 1;

    public Byte stepType;
    public Byte rankSortRule; // 1.按点赞数
    public Integer rankCount; // 排名人数
    public Integer dayAmount; // 活动天数
    public Integer taskFinishCount; // 每日一次完成任务数
}
