/*
 * Competition form settings: step type, day count, minimum finished tasks, ranking size and
 * ranking rule. The step type and ranking rule use the byte codes declared here.
 */
package com.zalbevia.teacher.response.vo.publish_event;

public class FormCompetitionConfig {

    public static final byte TYPE_RECORD_VIDEO = 1;
    public static final byte TYPE_DUB_MERGE = 2;

    public static final byte RANK_SORT_RULE_LIKE_COUNT = 1;

    /**
     * Boxed, so null means the value was never set.
     */
    public Byte stepType;
    /**
     * 参赛天数
     */
    public Integer dayAmount;
    /**
     * 至少完成数
     */
    public Integer taskFinishCount;
    /**
     * 排行榜长度
     */
    public Integer rankCount;
    /**
     * 排行策略
     */
    public Byte rankSortRule;
}
