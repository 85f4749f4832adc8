/*
 * Membership row that links a teacherId to an orgId. Its status and role bytes are compared
 * against STATUS_NORMAL, ROLE_NORMAL or ROLE_MASTER, and it also carries creation and deletion
 * timestamps.
 */
package com.zalbevia.teacher.response.vo;

public class OrganizationTeacher {
    public static final byte STATUS_NORMAL = 1;
    public static final byte ROLE_NORMAL = 1;
    public static final byte ROLE_MASTER = 2;

    public int id;
    public int teacherId;
    public int orgId;
    public byte status;
    public byte role;
    public String duty;
    public long createTime;
    public long deleteTime;
    public boolean isPoolTeacher;
}
