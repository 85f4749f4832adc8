/*
 * Student profile with contact details, class, credit, parent accounts and a list of classes.
 * Organization enrolment details are held privately in organizationStudent behind a getter and
 * setter. toString prints every field.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.student.response.vo.OrganizationStudent;

import java.util.List;

public class Student {
    public static final byte SEX_MALE = 0;
    public static final byte SEX_FEMALE = 1;

    public int id;
    public String mobile;
    public String name; // 姓名
    public String portraitUrl;
    public String profileWebUrl;
    public Byte sex;
    public long birthday;
    public Byte status;
    public String alias;
    public int clazzId; // 班级id
    public int credit; // 学生奖牌数
    public boolean isActive;
    public boolean isSelected;
    public Integer avgScore; // 学生平均分数
    public Task task;
    public List<Account> accountList; // 家长列表
    public String orgPublicSchoolName;

    public List<StudentClass> classStudents; // 学生的班级列表

    /**
     * Boxed and may be null. orgDroppedTime, by contrast, defaults to 0 unless a graduation time
     * is given.
     */
    public Long orgScheduledDropTime; // 预计毕业时间

    /**
     * 未完成的课时
     */
    public int unFinishedLessonCount;

    /**
     * 学生从该机构毕业的时间，只有毕业的时候才有
     */
    public long orgDroppedTime;

    /**
     * The only private field. It is reached through the accessor pair below, and its type comes
     * from the student package.
     */
    private OrganizationStudent organizationStudent;

    public OrganizationStudent getOrganizationStudent() {
        return organizationStudent;
    }

    public void setOrganizationStudent(OrganizationStudent organizationStudent) {
        this.organizationStudent = organizationStudent;
    }

    @Override
    public String toString() {
        // Concatenates every field, with nested objects and lists printed through their own
        // toString, so long accountList or classStudents values make long output. It includes
        // mobile, and null fields print as null. A new field appears here only if added by hand.
        return "Student{" +
                "id=" + id +
                ", mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", profileWebUrl='" + profileWebUrl + '\'' +
                ", sex=" + sex +
                ", birthday=" + birthday +
                ", status=" + status +
                ", alias='" + alias + '\'' +
                ", clazzId=" + clazzId +
                ", credit=" + credit +
                ", isActive=" + isActive +
                ", isSelected=" + isSelected +
                ", avgScore=" + avgScore +
                ", task=" + task +
                ", accountList=" + accountList +
                ", orgPublicSchoolName='" + orgPublicSchoolName + '\'' +
                ", classStudents=" + classStudents +
                ", orgScheduledDropTime=" + orgScheduledDropTime +
                ", unFinishedLessonCount=" + unFinishedLessonCount +
                ", orgDroppedTime=" + orgDroppedTime +
                ", organizationStudent=" + organizationStudent +
                '}';
    }
}
