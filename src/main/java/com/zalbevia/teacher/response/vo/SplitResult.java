package com.zalbevia.teacher.response.vo;

//result for split.
public class SplitResult {
    public static final byte TYPE_SHOW = 1;
    public static final byte TYPE_BLANK = 2;


    public String str;
    //show 和 blank
    public byte type;

    //native
    public int originIndex;     //在原始字符串中的起始index

    //只有type为blank时才需要值
    public int filledCandidateIdx = -1;    //类型为blank时，如果已填写，表示被填入的候选词的index，default为-1，表示未填写
    /**
     * Same as originIndex but with line breaks left out of the count.
     */
    public int noEnterIndex; //用于填空题改错，去除换行符
}
