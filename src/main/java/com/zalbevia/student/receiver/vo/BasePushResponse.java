/*
 * Holds one decoded push payload: the int type picks the destination, and the other fields carry
 * that destination's parameters. JPushReceiver builds it from JSON and then sets alert from the
 * message text. Two instance lists group the codes that lead to the homework cover page and to the
 * PK home page, so routing can test jumpCoverTypes.contains(type). For example, type 10 is in the
 * cover list, 15 is in the PK list, and 9 or 6 is in neither.
 */
package com.zalbevia.student.receiver.vo;

import java.util.Arrays;
import java.util.List;

public class BasePushResponse {

    public String alert;
    public int type;

    //skipping homework cover page

    public static final int TYPE_PUBLISH_HOMEWORK = 1;
    public static final int TYPE_JUDGE_HOMEWORK = 2;
    public static final int TYPE_NOTICE_DEADLINE = 4;
    public static final int TYPE_REMIND_STUDENTHW = 5;
    public static final int TYPE_HOMEWORK_REJECT = 7;
    public static final int TYPE_HOMEWORK_OTHER_STUDENT_COMPLETE = 8;

    public static final int TYPE_PUBLISH_HOMEWORK_V2 = 12;
    public static final int TYPE_HOMEWORK_OTHER_STUDENT_COMPLETE_V2 = 13;
    public static final int TYPE_NOTICE_DEADLINE_V2 = 10;


    /**
     * Built with Arrays.asList, so the list is fixed-size and add or remove throws
     * UnsupportedOperationException. As an instance field, each object builds its own copy.
     */
    public List<Integer> jumpCoverTypes = Arrays.asList(new Integer[]{
            TYPE_PUBLISH_HOMEWORK,
            TYPE_JUDGE_HOMEWORK,
            TYPE_NOTICE_DEADLINE,
            TYPE_REMIND_STUDENTHW,
            TYPE_HOMEWORK_REJECT,
            TYPE_HOMEWORK_OTHER_STUDENT_COMPLETE,
            TYPE_NOTICE_DEADLINE_V2,
            TYPE_PUBLISH_HOMEWORK_V2,
            TYPE_HOMEWORK_OTHER_STUDENT_COMPLETE_V2
    });




    //skipping PK home page

    public static final int TYPE_ARENA_NEW_SEASON = 14;// 新赛季开启且达到学习30分钟以上
    public static final int TYPE_ARENA_REMIND_3RD_DAY = 15;// 新赛季3天后并且学习超过30分钟的学员（排除新赛季提醒的学员）
    public static final int TYPE_ARENA_REMIND_7th_DAY = 16;// 新赛季7天后并且学习超过30分钟的学员（排除新赛季提醒的学员）
    public static final int TYPE_ARENA_REMIND_15th_DAY = 17;// 新赛季15天后并且学习超过30分钟的学员（排除新赛季提醒的学员）
    public static final int TYPE_ARENA_REMIND_ITEM_EXPIRE = 18;// 手中的擂台门票或助攻券即将过期


    public List<Integer> jumpPKHomeTypes = Arrays.asList(new Integer[]{
            TYPE_ARENA_NEW_SEASON,
            TYPE_ARENA_REMIND_3RD_DAY,
            TYPE_ARENA_REMIND_7th_DAY,
            TYPE_ARENA_REMIND_15th_DAY,
            TYPE_ARENA_REMIND_ITEM_EXPIRE
    });



    //arena finish page event id


    public static final int TYPE_GET_MEDAL = 9;


    public String creditName;
    public int credit;
    /**
     * Medal data stays a raw JSON string here and is not parsed into objects by this class.
     */
    public String unlockMedalsJson;

    //arena new season
    public int score;


    //skipping class announcement page

    public static final int TYPE_NEW_ORG_ANNOUNCEMENT = 6;

    public String linkUrl;

    //event task step

    public static final int TYPE_EVENT_STEP_START = 20;
    public static final int TYPE_EVENT_REMIND_TASK = 19;
    /**
     * eventId and stepId are primitives, so they read 0 when never assigned, whereas the boxed
     * Long and Integer fields below read null.
     */
    public long eventId;
    public long stepId;


    //跳转到作业任务首页
    public Long studentHwId;
    public Integer studentHwStatus;

    //new homework pages
    public Integer classHwId;
    public Integer otherStudentHwId;

    //获得勋章推送的page路由
    public Integer medalType;
    public static final int TYPE_LIVE_START = 11;

}
