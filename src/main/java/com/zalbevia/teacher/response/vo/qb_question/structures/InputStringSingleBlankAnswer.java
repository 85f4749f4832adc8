/*
 * Pairs the string typed into one blank with its index among the candidates, and only the string
 * goes through a getter and setter.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

/**
 * The answer typed into one blank.
 */
public class InputStringSingleBlankAnswer extends BaseStructure {

    /**
     * A value of -1 means this answer was not matched to any candidate.
     */
    public int candidateIndex = -1;// 某次作答在候选填空中的位置
    private String string;

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

}
