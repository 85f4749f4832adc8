/*
 * Groups one student's name, portrait and sex with that student's homework records as one judging
 * entry; toString prints the whole list through each record's toString.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class StudentHwJudgeVO {
    public String portraitUrl;
    public String name;
    public Byte sex;
    public List<StudentHomework> studentHomeworkList;
    public int studentId;

    @Override
    public String toString() {
        return "StudentHwJudgeVO{" +
                "portraitUrl='" + portraitUrl + '\'' +
                ", name='" + name + '\'' +
                ", sex=" + sex +
                ", studentHomeworkList=" + studentHomeworkList +
                ", studentId=" + studentId +
                '}';
    }
}
