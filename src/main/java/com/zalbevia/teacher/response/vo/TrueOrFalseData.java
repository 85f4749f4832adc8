package com.zalbevia.teacher.response.vo;

/**
 * 判断题数据
 */
public class TrueOrFalseData {

    /**
     * 是否为正确选项
     */
    public Boolean correctSelection;


}
