package com.zalbevia.student.response.vo.interact_class;

import java.util.List;

/**
 * 传声筒 房间
 */
public class CommunicationRoom {


    /**
     * Values for status. curQuestionId stays 0 while the room is in STATUS_READY.
     */
    public static final byte STATUS_READY = 1;

    public static final byte STATUS_RUNNING = 2;

    public static final byte STATUS_END = 3;


    /**
     * 用户信息
     */
    public List<String> users;

    /**
     * 唯一id
     */
    public int id;

    /**
     * 1 待开始   2 游戏中  3 游戏结束
     */
    public byte status;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 更新时间
     */
    public long updateTime;

    /**
     * 当前题（当为0时 待开始 开始游戏后有题卡id)
     */
    public long curQuestionId;

    /**
     * 当前回合
     */
    public int curRound;

    /**
     * 课堂问题id
     */
    public int quizId;

    /**
     * 传声筒类型
     */
    public int type;


}
