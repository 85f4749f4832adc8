/*
 * Holds the two credit rewards given when a season ends.
 */
package com.zalbevia.student.response.vo;

/**
 * 段位赛赛季结束奖励
 *
 */

public class SeasonEndBonus {

    public int studentRankCredit; //学习段位奖励
    public int rankPointCredit; //圣贤段位奖励
}
