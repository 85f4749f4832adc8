/*
 * Records one credit change for a student, with the balance after it.
 */
package com.zalbevia.student.response.vo;

public class StudentCreditLog {

    public long id;
    public int studentId;
    public String message;
    /**
     * Boxed, so it can be null, unlike currentCredit.
     */
    public Integer credit;
    public int currentCredit;
    public long createTime;
    public byte type;
    public byte status;

    public static final byte TYPE_ALL = 0;
    public static final byte TYPE_TTLX = 1;
    public static final byte TYPE_CUSTOM = 2;
}
