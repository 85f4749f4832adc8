package com.zalbevia.student.response.vo;

public class RankingTag {
    //选项卡范围
    public static final byte SCOPE_CLASS = 1; //本班
    public static final byte SCOPE_ORG = 2; //全校

    //排名榜排序属性
    public static final byte ORDER_STAR = 1; //习惯之星
    public static final byte ORDER_ANSWER_LENGTH = 2; //回答长度/时间
    public static final byte ORDER_LIKE_COUNT = 3; //获赞数目
    public static final byte ORDER_MEDAL_CREDIT = 4; //勋章数目

    public String name;//选项卡标题
    /**
     * Holds SCOPE_CLASS or SCOPE_ORG.
     */
    public int scope;//选项卡范围配置
    /**
     * Holds one of the ORDER_ constants.
     */
    public int order;//排名榜排序指标
}
