/*
 * Per-student setting for notices when other students finish homework.
 */
package com.zalbevia.student.response.vo;

public class StudentConfig {

    public int studentId;
    public boolean enableOtherStudentFinishHwNotice; // 开启其他学生完成作业的提示
}
