/*
 * Competition form settings, with every field boxed and so nullable.
 */
package com.zalbevia.teacher.response.vo;

public class FormCompetitionConfig {

    public final static byte TYPE_RECORD_VIDEO = 1;
    public final static byte TYPE_DUB_MERGE = 2;

    public final static byte RANK_SORT_RULE_LIKE_COUNT = 1;


    public Integer dayAmount;

    // 任务类型，见上面的TYPE_XX定义
    public Byte stepType;

    // 需要完成的任务数量
    public Integer taskFinishCount;

    // 排行榜个数
    public Integer rankCount;

    // 排序规则
    public Byte rankSortRule;


}
