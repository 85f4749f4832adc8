/*
 * One student's result for a class homework: profile fields, score, study minutes and linked
 * accounts. The score is boxed and may be null, unlike studyTimeInMinute, which is a primitive
 * int.
 */
package com.zalbevia.teacher.response.vo.coursestats;

import com.zalbevia.teacher.response.vo.Account;

import java.util.List;

public class StudentHomeworkStats {

    public long id;
    public String name;
    public String alias;
    public String publicSchoolName;
    public String mobile;
    public byte sex;
    public long birthday;
    public String portraitUrl;
    public Integer score;
    public int studyTimeInMinute;
    public long orgScheduledDropTime;
    public long classHwId; //班级作业id
    public List<Account> accountList;
}
