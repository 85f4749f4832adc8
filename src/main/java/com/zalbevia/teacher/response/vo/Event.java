/*
 * A teacher event with owner and participating organizations and classes, form and participation
 * settings, introduction as text and as an object, schedule times, status, rule type, steps, tasks
 * and student progress counts.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class Event {

    public String ruleTypeStr;
    public FormConfig formConfig;

    public OrgBreif ownerOrg;
    public List<OrgBreif> participateOrgs;
    public List<ClazzBrief> participateClasses;
    public List<ClazzBrief> teacherRelatedClasses;
    public ParticipateConfig participateConfig;

    public long id;
    public String title;
    public String coverUrl;
    public String introduction;
    public Introduction introductionV2;

    /**
     * An Integer, so it is null when no teacher id is given.
     */
    public Integer teacherId;
    public long publishTime;
    public long startTime;
    public long endTime;
    public long createTime;
    /**
     * The STATUS_* constants below give values 1 to 6 for this field.
     */
    public byte status;
    public int unpublishedStepCount;
    //  任务完成人数
    public int studentTaskFinishedCount;

    public int currentStepIndex;
    public int currentStepFinishedCombo;
    public int studentStepFinishedCount;

    public static final byte STATUS_UNCOMPLETED = 1;
    public static final byte STATUS_UNPUBLISHED = 2;
    public static final byte STATUS_PUBLISHED = 3;
    public static final byte STATUS_RUNNING = 4;
    public static final byte STATUS_FINISHED = 5;
    public static final byte STATUS_TERMINATED = 6;

    public static final byte TYPE_FINISH_HW = 1;
    public static final byte TYPE_COMPETITION = 2;

    public static final byte TYPE_NEW_DAILY_WORK = 3;

    /**
     * The rule type code is a byte; ruleTypeStr above carries a separate text form.
     */
    public byte ruleType;

    public List<Step> steps;

    public List<Task> taskVOS;
    public List<OrgBreif> orgBreifVOS;

    public String studentAppBackgroundImageUrl;
}
