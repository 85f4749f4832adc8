/*
 * Holds one option of a selection question, with isSelected marking the student's pick.
 */
package com.zalbevia.student.response.vo;

public class QuestionSelection  {

    public String id;
    public String imageUrl;
    public String audioUrl;
    public String text;
    public String sequence;
    public Boolean isAnswer;
    public boolean isSelected;

}
