package com.zalbevia.student.response.vo;

/**
 * Reports a credit gain together with rank point and rank level before and after, so a caller can
 * compare the two pairs.
 */
public class LevelUpNotice {
    public int credit;              //增加的积分

    public long previousRankPoint;  //更新前的段位点数
    public RankLevel previousRankLevel; //更新前的段位

    public long currentRankPoint;   //更新后的段位点数
    public RankLevel currentRankLevel;  //更新后的段位
}
