/*
 * Homework settings built around one book: grade, title, question and topic ids, counts,
 * description, audio, score and display configs. Boxed fields stay null until set, so callers can
 * tell an unset value from zero.
 */
package com.zalbevia.teacher.response.vo;

import java.util.ArrayList;
import java.util.List;

public class BookHomework {
    public Integer gradeId; //创建年级
    public String title; //作业标题
    public Integer bookId; //绘本id
    public ArrayList<Integer> questionIdList; //题目列表
    public ArrayList<Integer> topicIds;//主题列表
    public List<Integer> lengthList; //数量列表
    public String hwDesc; //文字描述

    /**
     * audioFilePath holds one path string while audioList holds several, and nothing here keeps
     * them in step.
     */
    public String audioFilePath;
    public List<String> audioList;

    public Integer length; //总数量
    public Integer fullScore; //总分数
    public Byte hwType; //类型
    public Integer translateConfig; //翻译字幕配置
    public Integer showOtherConfig; //查看他人绘本配置
    public Integer playConfig;
    /**
     * Primitive byte, so mode reads 0 when never assigned, unlike the boxed fields above.
     */
    public byte mode;
}
