/*
 * Plain holder of a unit id, its name and its questions.
 */
package com.zalbevia.teacher.activity.questionBank.dispaly;

import com.zalbevia.teacher.response.vo.Question;

import java.util.List;

public class QuestionUnit {
    int id;
    String unitname;
    List<Question> unit;
}
