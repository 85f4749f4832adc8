/*
 * Answer option. isSelected is local state that Question.resolveQuestionAnswered checks for
 * click-read questions.
 */
package com.zalbevia.teacher.response.vo;

public class QuestionSelection {
    public String id;
    public String text;
    public String imageUrl;
    public String audioUrl;
    public Boolean isAnswer;

    /************
     * native
     *************/
    public boolean isSelected;
}
