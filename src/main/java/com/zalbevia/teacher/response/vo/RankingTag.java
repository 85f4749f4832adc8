package com.zalbevia.teacher.response.vo;

//rank的标签结构
public class RankingTag {
    //scope定义
    public static final byte SCOPE_CLASS = 1;
    public static final byte SCOPE_ORG = 2;
    //order定义
    public static final byte ORDER_STAR = 1;
    public static final byte ORDER_ANSWER_LENGTH = 2;
    public static final byte ORDER_LIKE_COUNT = 3;
    public static final byte ORDER_MEDAL_CREDIT = 4;

    public String name;
    /**
     * Same values as SCOPE_CLASS and SCOPE_ORG; stored as int, so callers compare it with those
     * byte constants after widening.
     */
    public int scope;   //排列层级 班级=》1 机构=》2
    /**
     * Same values as the ORDER_ constants above.
     */
    public int order;    //排列条件 星星=》1 答题时长=》2 点赞数=》3 奖牌=》4

}
