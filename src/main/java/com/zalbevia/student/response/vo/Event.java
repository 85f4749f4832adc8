/*
 * Full view of one event: its schedule, status, rule type, steps and tasks, the orgs and classes
 * taking part, progress counters and deep links. Nested configs such as FormConfig and
 * ParticipateConfig hold its settings. Only toString has behaviour; it joins every field into one
 * line of text.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class Event {
    /**
     * Status codes 1 to 6, which fit the byte status field below.
     */
    public static final byte STATUS_UNCOMPLETED = 1;
    public static final byte STATUS_UNPUBLISHED = 2;
    public static final byte STATUS_PUBLISHED = 3;
    public static final byte STATUS_RUNNING = 4;
    public static final byte STATUS_FINISHED = 5;
    public static final byte STATUS_TERMINATED = 6;

    /**
     * Event kind codes 1 to 3, separate from the status codes although both start at 1.
     */
    public static final byte TYPE_FINISH_HW = 1;
    public static final byte TYPE_COMPETITION = 2;
    public static final byte TYPE_NEW_DAILY_WORK=3;

    public String deepLinkUrl;// deeplink路径
    public String runningStepDeepLinkUrl;// 进行中的步骤deeplink地址

    public String coverUrl;
    public long createTime;
    public int currentStepFinishedCombo;
    public int currentStepIndex;
    public long endTime;
    public FormConfig formConfig;
    /**
     * A long id, wider than the int ids used by Clazz and Classroom.
     */
    public long id;
    public int needFinishCount;       //完成任务数
    public String introduction;
    public Introduction introductionV2;
    /**
     * orgBreifVOS and participateOrgs are two separate lists of the same OrgBreif type; ownerOrg
     * is a single one.
     */
    public List<OrgBreif> orgBreifVOS;
    public OrgBreif ownerOrg;
    public long publishTime;
    public List<ClazzBrief> participateClasses;
    public ParticipateConfig participateConfig;
    public List<OrgBreif> participateOrgs;
    public byte ruleType;
    public String ruleTypeStr;
    public long startTime;
    public byte status;
    public int studentStepFinishedCount;
    public int studentTaskFinishedCount;
    public List<Step> steps;
    public String studentAppBackgroundImageUrl;
    public List<Task> taskVOS;
    public List<ClazzBrief> teacherRelatedClasses;
    public String title;
    public int unpublishedStepCount;
    public int remedyTimes;
    public boolean forceJoin; // 校区强制参加
    public boolean isStudentJoined; // 是否参与

    /**
     * Builds the text by string concatenation, so null fields print as null and String fields sit
     * in single quotes: a title of Reading prints title='Reading', and a null title prints
     * title='null'. Lists and nested objects are printed with their own toString.
     */
    @Override
    public String toString() {
        return "Event{" +
                "createTime=" + createTime +
                ", currentStepFinishedCombo=" + currentStepFinishedCombo +
                ", currentStepIndex=" + currentStepIndex +
                ", endTime=" + endTime +
                ", formConfig=" + formConfig +
                ", id=" + id +
                ", introduction='" + introduction + '\'' +
                ", orgBreifVOS=" + orgBreifVOS +
                ", ownerOrg=" + ownerOrg +
                ", publishTime=" + publishTime +
                ", participateClasses=" + participateClasses +
                ", participateConfig=" + participateConfig +
                ", participateOrgs=" + participateOrgs +
                ", ruleType=" + ruleType +
                ", ruleTypeStr='" + ruleTypeStr + '\'' +
                ", startTime=" + startTime +
                ", status=" + status +
                ", studentStepFinishedCount=" + studentStepFinishedCount +
                ", steps=" + steps +
                ", studentAppBackgroundImageUrl='" + studentAppBackgroundImageUrl + '\'' +
                ", taskVOS=" + taskVOS +
                ", teacherRelatedClasses=" + teacherRelatedClasses +
                ", title='" + title + '\'' +
                ", unpublishedStepCount=" + unpublishedStepCount +
                ", remedyTimes=" + remedyTimes +
                ", coverUrl='" + coverUrl + '\'' +
                ", introductionV2=" + introductionV2 +
                ", studentTaskFinishedCount=" + studentTaskFinishedCount +
                ", needFinishCount=" + needFinishCount +
                ", deepLinkUrl='" + deepLinkUrl + '\'' +
                ", runningStepDeepLinkUrl='" + runningStepDeepLinkUrl + '\'' +
                ", forceJoin=" + forceJoin +
                ", isStudentJoined=" + isStudentJoined +
                '}';
    }
}
