/*
 * One student's entry in a ranking: identity, alias, portrait, score, total study time, likes,
 * medal credit and VIP flag, plus a local rank order and an attached organization student.
 * toString prints all of them, including the nested organization student.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.student.response.vo.OrganizationStudent;

public class StudentRankingBrief {
    /**
     * Four order values, 1 to 4; nativeRankOrder is a plain int defaulting to 0, which is none of
     * them.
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
    public long totalStudyLength;
    public int likeCount;
    public int medalCredit;
    public String profileWebUrl;
    public boolean isVIP;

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
