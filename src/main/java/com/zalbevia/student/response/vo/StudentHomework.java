package com.zalbevia.student.response.vo;

import java.util.List;
import com.zalbevia.teacher.response.vo.Teacher;

public class StudentHomework {
    /**
     * Status codes for the status field; deleted is the only negative value.
     */
    public final static byte STATUS_DELETED = -1;
    public final static byte STATUS_PUBLISHED = 1;
    public final static byte STATUS_FINISHED = 2;
    public final static byte STATUS_JUDGED = 3;
    public final static byte STATUS_GIVEUP = 4;
    /**
     * Remote origin codes for fromType.
     */
    public final static byte FROM_TYPE_HOMEWORK = 1;
    public final static byte FROM_TYPE_EXERCISE = 2;
    public final static byte FROM_TYPE_EVENT_TASK = 3;
    /**
     * Local origin codes for localFromType reuse the values 1 to 3 of the remote set, so read a
     * code against the field it came from: 1 in fromType is FROM_TYPE_HOMEWORK, but 1 in
     * localFromType is FROM_TYPE_LOCAL_HW.
     */
    public final static byte FROM_TYPE_LOCAL_HW = 1;
    public final static byte FROM_TYPE_LOCAL_BOOK = 2;
    public final static byte FROM_TYPE_LOCAL_EVENT = 3;
    public final static byte FROM_TYPE_LOCAL_RANK_EVENT = 4;
    /**
     * Compared against medalType, which is a boxed Byte and can be null.
     */
    public final static byte MEDAL_TYPE_GOOD = 1;

    public long id;

    /**
     * Primitive fields such as id and studentId default to 0, while classId, classHwId and
     * teacherId are boxed and can be null when absent.
     */
    public Integer classId;

    public Integer classHwId;

    public Integer teacherId;

    public int studentId;

    public Long eventTaskId;

    public Long eventStepId;

    public byte fromType;

    public long publishTime;

    public long finishTime;

    /**
     * Boxed, so a missing deadline can be null; the primitive publish, finish and judge times
     * default to 0 instead.
     */
    public Long deadlineTime;

    public long judgeTime;

    public byte status;

    public String title;

    public Integer score;

    public String comment;

    public byte type;

    public byte mode;

    public Byte medalType;

    public Teacher teacher;

    //老师批改的作业
    public Teacher judgedTeacher;
    /**
     * Both lists hold StudentHomeworkBrief entries; totalFinishedCount is a separate int, and
     * nothing here keeps it equal to either list's size.
     */
    public List<StudentHomeworkBrief> finishedStudentsRanking;
    public List<StudentHomeworkBrief> finishedStudents;

    public int totalFinishedCount;

    public String coverUrl;

    /**
     * A single comment audio kept beside audioCmtDataList; nothing here ties the two together.
     */
    public MediaData audioCmtData;

    public List<MediaData> audioCmtDataList;

    public Student student;

    public Integer totalPublishCount;

    public Integer fullScore;

    public boolean isRejected;

    public boolean isMicroLesson;

    public MediaData audioRejData;

    public String rejectText;

    public Integer suggestScore;

    public int credit;

    public int shareCredit;

    // 标识此作业属于本地哪个来源
    public Byte localFromType;

    // 老师有没有查看过这个作业
    public boolean isTeacherViewed;

    // 题库题目数量
    public Integer questionBankQuestionCount;

    // 版权展示配置，为空时视为全部可展示
    public CrConfig crConfig;

    // 考试设置，默认为null
    public ExamConfig examConfig;

    // 导致这个作业产生的业务模块对应的ID
    public long foreignId;

    public String deepLinkUrl;

    /**
     * Precondition: localFromType must be non-null, because byteValue() is called on it directly
     * and a null value throws NullPointerException.
     */
    public boolean resolveIsFromLocalBook() {
        return localFromType.byteValue() == FROM_TYPE_LOCAL_BOOK;
    }

    /**
     * Checks only the remote fromType and never looks at localFromType.
     */
    public boolean resolveIsFromRemoteExercise() {
        return FROM_TYPE_EXERCISE == fromType;
    }

    /**
     * Checks in the order cover, image, text, audio and returns false at the first that fails.
     * With crConfig null, each check returns true, so the result is true.
     */
    public boolean isCopyright() {
        if (!isCopyrightOfCover()) return false;
        if (!isCopyrightOfImage()) return false;
        if (!isCopyrightOfText()) return false;
        if (!isCopyrightOfAudio()) return false;
        return true;
    }

    /**
     * A show type of exactly 1 counts as showable; any other value, such as 0 or 2, gives false.
     */
    public boolean isCopyrightOfCover() {
        if (crConfig == null) return true;
        return crConfig.coverShowType == 1;
    }

    public boolean isCopyrightOfImage() {
        if (crConfig == null) return true;
        return crConfig.imageShowType == 1;
    }

    public boolean isCopyrightOfText() {
        if (crConfig == null) return true;
        return crConfig.textShowType == 1;
    }

    public boolean isCopyrightOfAudio() {
        if (crConfig == null) return true;
        return crConfig.audioShowType == 1;
    }

    /**
     * Strings are wrapped in single quotes and numbers and nested objects are not; null fields
     * print as null.
     */
    @Override
    public String toString() {
        return "StudentHomework{" +
                "id=" + id +
                ", classId=" + classId +
                ", classHwId=" + classHwId +
                ", teacherId=" + teacherId +
                ", studentId=" + studentId +
                ", eventTaskId=" + eventTaskId +
                ", eventStepId=" + eventStepId +
                ", fromType=" + fromType +
                ", publishTime=" + publishTime +
                ", finishTime=" + finishTime +
                ", deadlineTime=" + deadlineTime +
                ", judgeTime=" + judgeTime +
                ", status=" + status +
                ", title='" + title + '\'' +
                ", score=" + score +
                ", comment='" + comment + '\'' +
                ", type=" + type +
                ", mode=" + mode +
                ", medalType=" + medalType +
                ", teacher=" + teacher +
                ", judgedTeacher=" + judgedTeacher +
                ", finishedStudentsRanking=" + finishedStudentsRanking +
                ", finishedStudents=" + finishedStudents +
                ", totalFinishedCount=" + totalFinishedCount +
                ", coverUrl='" + coverUrl + '\'' +
                ", audioCmtData=" + audioCmtData +
                ", audioCmtDataList=" + audioCmtDataList +
                ", student=" + student +
                ", totalPublishCount=" + totalPublishCount +
                ", fullScore=" + fullScore +
                ", isRejected=" + isRejected +
                ", isMicroLesson=" + isMicroLesson +
                ", audioRejData=" + audioRejData +
                ", rejectText='" + rejectText + '\'' +
                ", suggestScore=" + suggestScore +
                ", credit=" + credit +
                ", shareCredit=" + shareCredit +
                ", localFromType=" + localFromType +
                ", isTeacherViewed=" + isTeacherViewed +
                ", questionBankQuestionCount=" + questionBankQuestionCount +
                ", crConfig=" + crConfig +
                ", examConfig=" + examConfig +
                ", foreignId=" + foreignId +
                ", deepLinkUrl='" + deepLinkUrl + '\'' +
                '}';
    }
}
