package com.zalbevia.student.response.vo;

/**
 * Answer key for true or false questions. Null means not set.
 */
public class TrueOrFalseData {
    // True or False TYPE题目需要用到
    public Boolean correctSelection;
}
