/*
 * Envelope for real-time classroom messages: sender role, platform and version, sender user id, an
 * action code, target user ids, a text message, a timestamp and an optional TICMessage payload.
 * actionType takes one of the ACTION_TYPE_ codes, which are grouped by feature: member state,
 * wall, board, audio, video and hand raising, question chains, battles, quizzes and video level
 * changes. downStageIgnoreActionList is a shared static list of 14 of those codes: the audio and
 * video switches, every question chain code 18 to 22, and quiz codes 101 to 107. It leaves out
 * refresh 108, self-evaluation 109, wall, board, video stream, raise hand and the battle codes.
 */
package com.zalbevia.student.response.vo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TICMsgEntity {
    public static final int ACTION_TYPE_SEND_MSG_COMMON = 1; // 通用消息体,不用广播,用来传送点对点消息
    public static final int ACTION_TYPE_GIVE_GIFT_FLOWER = 2;
    /**
     * The heartbeat code 8888 sits apart from every feature range.
     */
    public static final int ACTION_TYPE_HEARTBEAT = 8888;
    public static final byte ROLE_TYPE_TEACHER = 1;
    public static final byte ROLE_TYPE_STUDENT = 2;
    public static final byte ROLE_TYPE_SYSTEM = 3;
    public static final byte PLATFORM_IOS = 1;
    public static final byte PLATFORM_ANDROID = 2;
    public static final byte PLATFORM_WINDOWS = 3;
    /**
     * Codes for the type field.
     */
    public static final byte TYPE_DEFAULT = 0;
    public static final byte TYPE_OTHER = 1;
    //离开教室
    public static final int ACTION_TYPE_MEMBER_STATE_CHANGE = 1000;
    //暂时离开
    public static final int ACTION_TYPE_MEMBER_STAGE_STATE_CHANGE = 1001;
    public static final int ACTION_TYPE_ENABLE_WALL = 10;
    // 板书 教学白板
    public static final int ACTION_TYPE_ENABLE_BOARD = 11;
    public static final int ACTION_TYPE_ENABLE_AUDIO = 12;
    public static final int ACTION_TYPE_ENABLE_VIDEO = 14;
    // 视频流; 老师和学生同时可以发的
    public static final int ACTION_TYPE_VIDEO_STREAM = 15;
    // 学生请求发言
    public static final int ACTION_TYPE_ENABLE_RAISE_HAND = 16;
    // v2 PK 开始
    public static final int ACTION_TYPE_BATTLE_CREATED = 10001; // KTS创建好新的PKSession后通知计算机端,计算机端准备资源（下载比赛所需的题目,以及数据表）
    public static final int ACTION_TYPE_BATTLE_PREPARED = 10002; // PC加载完资源后通知KTS;KTS就开始给学生通知加载资源
    public static final int ACTION_TYPE_BATTLE_START_LOADING = 10003; // TIC通知所有人开始加载题目资源
    public static final int ACTION_TYPE_BATTLE_INTERRUPT = 10004; // TIC通知所有人PK一回合结束，可以进入奖励界面
    // v2 PK 结束
    // v1 答题接龙 开始
    public static final int ACTION_TYPE_INITIATE_QUESTION = 18; // 老师发起题目
    public static final int ACTION_TYPE_RESPOND_QUESTION = 19; // 小朋友选择答案
    public static final int ACTION_TYPE_START_SELECT_STUDENT = 20; //老师点快枪手点名
    public static final int ACTION_TYPE_FINISH_SELECT_STUDENT = 21; //老师点快枪手点名结束
    public static final int ACTION_TYPE_END_QUESTION = 22; //老师结束答题接龙
    // v1 答题接龙 结束

    // 上课学生改变视频流清晰度等级
    public static final int ACTION_TYPE_CHANGE_VIDEO_RESOLUTION_LEVEL = 23; // 上课视频清晰度等级调整
    public static final int ACTION_TYPE_CHANGE_VIDEO_VISIBLE_LEVEL = 24; // 上课视频流是否能看见同步给老师

    // v2 答题测验
    public static final int ACTION_TYPE_CREATE_QUIZ = 101; // KTS创建好新的Quiz后通知计算机端,计算机端准备资源（下载比赛所需的题目）
    public static final int ACTION_TYPE_QUIZ_UPDATE_ANSWER = 102; // 学生回答 Quiz
    public static final int ACTION_TYPE_FINISH_QUIZ = 103; // 老师完成了这次作答

    public static final int ACTION_TYPE_CREATE_QUIZ_V2 = 104; // KTS创建好新的Quiz后通知计算机端,不下载题目
    public static final int ACTION_TYPE_QUIZ_SWITCH_QUESTION = 105; // 老师切题之后需要发送当前题目信息给学生端
    public static final int ACTION_TYPE_QUIZ_START_READ = 106; // 老师切题之后，学生开始读题
    public static final int ACTION_TYPE_QUIZ_STOP_READ = 107;  // 老师或学生停止读
    public static final int ACTION_TYPE_REFRESH_CLASSROOM = 108; // 刷新教室
    public static final int ACTION_TYPE_QUIZ_SELF_EVAL_UPDATE = 109; // 老师自评时，需要通知学生TIC进入晒答案状态

    /**
     * Wrapping Arrays.asList in a new ArrayList makes a modifiable list, and that one instance is
     * shared by every user of the class. A contains check against an int actionType matches after
     * autoboxing to Integer.
     */
    public static List<Integer> downStageIgnoreActionList = new ArrayList<Integer>(Arrays.asList(new Integer[]{
            ACTION_TYPE_ENABLE_AUDIO,
            ACTION_TYPE_ENABLE_VIDEO,
            ACTION_TYPE_INITIATE_QUESTION,
            ACTION_TYPE_RESPOND_QUESTION,
            ACTION_TYPE_START_SELECT_STUDENT,
            ACTION_TYPE_FINISH_SELECT_STUDENT,
            ACTION_TYPE_END_QUESTION,
            ACTION_TYPE_CREATE_QUIZ,
            ACTION_TYPE_QUIZ_UPDATE_ANSWER,
            ACTION_TYPE_FINISH_QUIZ,
            ACTION_TYPE_CREATE_QUIZ_V2,
            ACTION_TYPE_QUIZ_SWITCH_QUESTION,
            ACTION_TYPE_QUIZ_START_READ,
            ACTION_TYPE_QUIZ_STOP_READ
    }));

    public byte type;
    public byte fromRoleType;
    /**
     * Each new instance starts with platform PLATFORM_ANDROID and version "1.2.0"; the other
     * fields start at zero or null until set.
     */
    public byte fromPlatform = PLATFORM_ANDROID;
    public String fromVersion = "1.2.0";
    public String fromUserId;
    /**
     * An int because codes such as 1000 and 10001 exceed the byte range used by the role and
     * platform fields.
     */
    public int actionType;
    public List<String> handleUserIds;
    public String message;
    public long timestamp;

    public TICMessage ticMessage;
}
