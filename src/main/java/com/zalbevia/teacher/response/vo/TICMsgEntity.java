/*
 * Describes one live-classroom message envelope: sender id, platform, version and role, a
 * timestamp, an action code, target user ids and an optional TICMessage payload. actionType takes
 * one of the ACTION_TYPE codes, grouped into member and stream changes, classroom controls,
 * questions and student selection, quizzes, battles, heartbeat and refresh. Every code declared
 * here is distinct, so one int identifies the action.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class TICMsgEntity {
    /**
     * Member and stream change codes sit in the thousands, apart from the two-digit control codes
     * below.
     */
    public static final int  ACTION_TYPE_MEMBER_STATE_CHANGE = 1000;
    public static final int  ACTION_TYPE_MEMBER_STAGE_STATE_CHANGE = 1001;

    public static final int  ACTION_TYPE_SUBSTREAM_STATUS_CHANGE = 2000;

    public static final int  ACTION_TYPE_ENABLE_WALL = 10;
    public static final int  ACTION_TYPE_ENABLE_BOARD = 11;
    public static final int  ACTION_TYPE_ENABLE_AUDIO = 12;
    public static final int  ACTION_TYPE_ENABLE_VIDEO = 14;
    public static final int  ACTION_TYPE_VIDEO_STREAM = 15;
    public static final int  ACTION_TYPE_ENABLE_RAISE_HAND = 16;
    public static final int  ACTION_TYPE_INITIATE_QUESTION = 18;
    public static final int  ACTION_TYPE_RESPOND_QUESTION = 19;
    public static final int  ACTION_TYPE_START_SELECT_STUDENT = 20;
    public static final int  ACTION_TYPE_FINISH_SELECT_STUDENT = 21;
    public static final int  ACTION_TYPE_END_QUESTION = 22;
    public static final int  ACTION_TYPE_CHANGE_VIDEO_RESOLUTION_LEVEL = 23;
    public static final int  ACTION_TYPE_CHANGE_VIDEO_VISIBLE_LEVEL = 24;

    /**
     * Heartbeat, flower gift and common text codes; 1 and 2 are the lowest codes declared here,
     * below the control codes that start at 10.
     */
    public static final int  ACTION_TYPE_HEARTBEAT = 8888;
    public static final int  ACTION_TYPE_GIVE_GIFT_FLOWER = 2;
    public static final int  ACTION_TYPE_SEND_MSG_COMMON = 1;
    public static final byte PLATFORM_IOS = 1;
    public static final byte PLATFORM_ANDROID = 2;
    public static final byte PLATFORM_WINDOWS = 3;

    public static final byte ROLE_TYPE_TEACHER = 1;
    public static final byte ROLE_TYPE_STUDENT = 2;
    public static final byte ROLE_TYPE_SYSTEM = 3;

    public static final byte TYPE_DEFAULT = 0;
    public static final byte TYPE_OTHER = 1;

    //抢答器
    public static final int ACTION_TYPE_BATTLE_CREATED = 10001;
    public static final int ACTION_TYPE_BATTLE_PREPARED = 10002;
    public static final int ACTION_TYPE_BATTLE_START_LOADING = 10003;
    public static final int ACTION_TYPE_BATTLE_INTERRUPT = 10004;

    //拍照答题
    public static final int ACTION_TYPE_CREATE_QUIZ = 101;
    /**
     * The quiz codes run 101 to 107 but are declared out of numeric order; the V2 create code is
     * 104 and question switching is 105.
     */
    public static final int ACTION_TYPE_CREATE_QUIZ_V2 = 104;
    public static final int ACTION_TYPE_QUIZ_UPDATE_ANSWER = 102;
    public static final int ACTION_TYPE_FINISH_QUIZ = 103;
    public static final int ACTION_TYPE_QUIZ_START_READ = 106;
    public static final int ACTION_TYPE_QUIZ_STOP_READ = 107;
    public static final int ACTION_TYPE_QUIZ_SWITCH_QUESTION = 105;

    //刷新直播间
    public static final int ACTION_TYPE_REFRESH_CLASSROOM = 108;

    public String message;
    public long timestamp;
    public String fromUserId;
    /**
     * Platform defaults to Android, version to a fixed string and type to TYPE_DEFAULT, so a
     * message built on this client needs only the remaining fields set.
     */
    public byte fromPlatform = PLATFORM_ANDROID;
    public String fromVersion = "1.2.0";
    public byte fromRoleType;
    public int actionType;
    public byte type = TYPE_DEFAULT;
    public List<String> handleUserIds;
    public TICMessage ticMessage;
}
