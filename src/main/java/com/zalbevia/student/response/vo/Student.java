/*
 * Holds a student's profile, session token, credit, level, VIP state, accounts and shown medal.
 * All fields but organizationStudent are public; that one goes through its getter and setter.
 * toString prints every field.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class Student {

    public int id;
    public String mobile;
    public String name;
    public String portraitUrl;
    /**
     * Boxed, so null means no sex is set; otherwise SEX_MALE (0) or SEX_FEMALE (1).
     */
    public Byte sex;
    /**
     * Boxed, so it stays null when no birthday is given.
     */
    public Long birthday;
    public byte status;

    public String alias;
    public String token;

    public int credit; // current credit
    public int hwMedalCount; // 作业勋章数

    public long totalStudyLength;//学习时长

    public int score;
    public String scoreDesc;

    public String level;
    public int currentExp;
    public int nextLevelExp;
    public String levelTip;

    public int likeCount;
    public boolean isCheckin;

    public boolean isVIP;//vip即高级会员
    public int VIPLeftDays;

    public List<Account> accountList;

    public Medal showMedal;

    /**
     * Kept private and reached only through the accessor pair below, unlike the public fields.
     */
    private OrganizationStudent organizationStudent;

    public static final byte STATUS_NORMAL = 1;
    public static final byte STATUS_UNFINISHED_INFO = 2;
    /**
     * Negative, which fits in a byte status.
     */
    public static final byte STATUS_DELETED = -1;

    public static final byte SEX_MALE = 0;
    public static final byte SEX_FEMALE = 1;

    public static final byte ROLE_NORMAL=1;

    public OrganizationStudent getOrganizationStudent() {
        return organizationStudent;
    }

    public void setOrganizationStudent(OrganizationStudent organizationStudent) {
        this.organizationStudent = organizationStudent;
    }


    @Override
    public String toString() {
        // Every field appears, including mobile and token; accountList, showMedal and
        // organizationStudent print through their own toString, or as null.
        return "Student{" +
                "id=" + id +
                ", mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", sex=" + sex +
                ", birthday=" + birthday +
                ", status=" + status +
                ", alias='" + alias + '\'' +
                ", token='" + token + '\'' +
                ", credit=" + credit +
                ", hwMedalCount=" + hwMedalCount +
                ", totalStudyLength=" + totalStudyLength +
                ", score=" + score +
                ", scoreDesc='" + scoreDesc + '\'' +
                ", level='" + level + '\'' +
                ", currentExp=" + currentExp +
                ", nextLevelExp=" + nextLevelExp +
                ", levelTip='" + levelTip + '\'' +
                ", likeCount=" + likeCount +
                ", isCheckin=" + isCheckin +
                ", isVIP=" + isVIP +
                ", VIPLeftDays=" + VIPLeftDays +
                ", showMedal=" + showMedal +
                ", accountList=" + accountList +
                ", organizationStudent=" + organizationStudent +
                '}';
    }
}
