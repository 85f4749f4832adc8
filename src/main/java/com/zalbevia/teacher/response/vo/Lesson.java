/*
 * A lesson within a book, with order, info text, topics, question list and count. editable is
 * nullable, while isChecked and isExpanded default to false.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;

import java.util.ArrayList;
import java.util.List;

public class Lesson {
    public int id;
    public int idx;
    public int bookId;
    public String info;
    public ArrayList<Topic> topics;
    public Byte status;
    public long createTime;

    public Boolean editable;
    public boolean isChecked;
    public boolean isExpanded;
    public String imgLandscapeUrl;

    // 主题课
    public List<QBQuestion> qbQuestions;

    public int qbQuestionCount;
}
