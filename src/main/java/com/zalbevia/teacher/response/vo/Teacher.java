/*
 * Describes a teacher account with profile, role, status, login token, organization link,
 * accounts, classes and stats.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class Teacher {
    public static final byte SEX_FEMALE = 1;
    public static final byte SEX_MALE = 0;

    /**
     * Written as a binary literal equal to 1; role is a boxed Byte, so it may be null when absent.
     */
    public static final byte ROLE_NORMAL = 0b1;

    /**
     * Same deleted and normal codes as StudentListStat uses, -1 and 1.
     */
    public static final byte STATUS_DELETED = -1;
    public static final byte STATUS_NORMAL = 1;
    public static final byte STATUS_UNFINISHED_INFO = 2;

    public int id;
    public String mobile;
    public Byte role;
    public String name;
    public String portraitUrl;
    public Byte sex;
    public byte status;
    public String alias;
    public Long birthday;
    public String token;
    public OrganizationTeacher organizationTeacher;
    public List<Account> accountList;
    public List<Clazz> classes;
    public TeacherStat teacherStat;
    /**
     * Local selection mark of the student-side teacher list; not sent by the server.
     */
    public boolean isChecked;
}
