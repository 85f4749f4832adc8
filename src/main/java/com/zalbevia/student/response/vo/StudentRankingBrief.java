/*
 * One student's row in a ranking list: profile data, score, total study length, likes, medal
 * credit, VIP flag and a rank order. nativeRankOrder takes the ORDER constants, so every place
 * after third shares the single value OUT_ORDER. organizationStudent is private behind a getter
 * and setter, and toString prints every field.
 */
package com.zalbevia.student.response.vo;

public class StudentRankingBrief {
    /**
     * For example, the fifth and the twelfth student are both stored as 4, so the exact place
     * beyond third cannot be recovered from this field.
     */
    public static final int FIRST_ORDER = 1;
    public static final int SECOND_ORDER = 2;
    public static final int THIRD_ORDER = 3;
    public static final int OUT_ORDER = 4;

    public int id;

    public String name;

    public String alias;

    public String portraitUrl;

    public int score;

    /**
     * A long, unlike the int score and counts beside it.
     */
    public long totalStudyLength;

    public int likeCount;

    public int medalCredit;

    public String profileWebUrl;

    public boolean isVIP;

    //排行：1 第一名， 2 第二名， 3 第三名， 4 前三名之外
    public int nativeRankOrder;

    private OrganizationStudent organizationStudent;

    public OrganizationStudent getOrganizationStudent() {
        return organizationStudent;
    }

    public void setOrganizationStudent(OrganizationStudent organizationStudent) {
        this.organizationStudent = organizationStudent;
    }

    @Override
    public String toString() {
        return "StudentRankingBrief{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", alias='" + alias + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", score=" + score +
                ", totalStudyLength=" + totalStudyLength +
                ", likeCount=" + likeCount +
                ", medalCredit=" + medalCredit +
                ", profileWebUrl='" + profileWebUrl + '\'' +
                ", isVIP=" + isVIP +
                ", nativeRankOrder=" + nativeRankOrder +
                ", organizationStudent=" + organizationStudent +
                '}';
    }
}
