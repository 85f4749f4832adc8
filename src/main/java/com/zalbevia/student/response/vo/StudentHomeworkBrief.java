/*
 * Summarises one student's entry in a homework listing: profile data, the homework title, cover,
 * medal and scores, links, a like count and a rank order. StudentHomework holds lists of these for
 * its finished students and their ranking. Only organizationStudent is private, reached through a
 * plain getter and setter, and toString lists every field including it.
 */
package com.zalbevia.student.response.vo;

public class StudentHomeworkBrief {
    /**
     * Boxed, so an entry can lack an id; medalType, score and suggestScore are boxed the same way
     * and can be null.
     */
    public Long id;

    public String name;

    public String alias;

    public byte sex;

    public String portraitUrl;

    public String coverUrl;

    public Byte medalType;

    public String title;

    public Integer score;

    public Integer suggestScore;

    public String orgName;

    public String detailPageUrl;

    public String profileWebUrl;

    public String level;

    public int likeCount;

    /**
     * A primitive int, so an entry that never had a rank set reads as 0.
     */
    public int nativeRankOrder;

    public boolean isVIP;

    private OrganizationStudent organizationStudent;

    public OrganizationStudent getOrganizationStudent() {
        return organizationStudent;
    }

    public void setOrganizationStudent(OrganizationStudent organizationStudent) {
        this.organizationStudent = organizationStudent;
    }

    @Override
    public String toString() {
        return "StudentHomeworkBrief{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", alias='" + alias + '\'' +
                ", sex=" + sex +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", medalType=" + medalType +
                ", title='" + title + '\'' +
                ", score=" + score +
                ", suggestScore=" + suggestScore +
                ", orgName='" + orgName + '\'' +
                ", detailPageUrl='" + detailPageUrl + '\'' +
                ", profileWebUrl='" + profileWebUrl + '\'' +
                ", level='" + level + '\'' +
                ", likeCount=" + likeCount +
                ", nativeRankOrder=" + nativeRankOrder +
                ", isVIP=" + isVIP +
                ", organizationStudent=" + organizationStudent +
                '}';
    }
}
