/*
 * Describes one rank level: its name, minimum rank points, frame images and credit.
 */
package com.zalbevia.student.response.vo;

public class RankLevel {

    public int level;
    public String name;
    public long minRankPoint;
    public String lockedPortraitFrameUrl;
    public String unlockedPortraitFrameUrl;
    public int credit;
}
