/*
 * A teacher-built homework definition. Cover image, audio and length each come in single and list
 * forms, and every field is a reference type, so an unset field stays null.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class CustomHomework {
    public String title;
    public Byte hwType;
    public Byte mode;
    public Integer bookId;
    public String mediaName;
    public String coverImg;
    public List<String> coverImgList;
    public String audioFilePath;
    public List<String> audioList;
    public Integer length;
    public List<Integer> lengthList;
    public String hwDesc;
    public Integer gradeId;
    //作答方式
    public Byte answerType;
    //默认满分
    public Integer fullScore;

    public Integer playConfig;

    public Integer translateConfig;

    public Integer showOtherConfig;
}
