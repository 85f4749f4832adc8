/*
 * One class a student belongs to, with its id, name and creation time.
 */
package com.zalbevia.teacher.response.vo;

public class StudentClass {
    public int classId; // 班级id
    public String className; // 班级名称
    public long createTime; // 创建时间
}
