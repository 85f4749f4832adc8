/*
 * Bundles the student's profile with the organization, class, teacher, evaluation, live room,
 * config and unread credit log count, plus medal, ad and homework summaries. Each field is an
 * independent value, and counts such as hwMedalCount, unlockedMedalCount and totalMedalCount are
 * stored rather than computed from the medals list.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Advertisement;
import com.zalbevia.student.response.vo.Clazz;
import com.zalbevia.student.response.vo.Evaluation;
import com.zalbevia.student.response.vo.Liveroom;
import com.zalbevia.student.response.vo.Medal;
import com.zalbevia.student.response.vo.Organization;
import com.zalbevia.student.response.vo.Student;
import com.zalbevia.student.response.vo.StudentConfig;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.List;

public class StudentInfoResponse extends BaseResponse {
    public Student student;
    public Organization organization;
    public Clazz clazz;
    /**
     * Teacher comes from the teacher package's vo types, not the student vo package.
     */
    public Teacher teacher;
    public String level;
    public Evaluation evaluation;
    public int hwMedalCount;
    public Liveroom liveroom;
    public String lastChangelogVersion;
    public StudentConfig studentConfig;
    public int unreadStudentCreditLogCount;

    // Read by the older home and me pages (HwInfoFragment, MyInfoFragment); null or 0 when the
    // answer leaves them out.
    public List<Medal> medals;
    public int unlockedMedalCount;
    public int totalMedalCount;
    public Advertisement frontPageAd;
    /**
     * Stored on its own, so it need not match the number of entries in homeworkList.
     */
    public int hwUnfinishedCount;
    public List<StudentHomework> homeworkList;
}
