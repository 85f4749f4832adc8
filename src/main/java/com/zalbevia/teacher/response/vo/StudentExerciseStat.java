/*
 * Per-student exercise submission counts by kind: total, click-read, listen-read, dub video and
 * mixed content. It also holds identity fields and private organization enrolment data.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.student.response.vo.OrganizationStudent;

public class StudentExerciseStat {
    public int id;
    public String name;
    public String alias;
    public String portraitUrl;

    public int exerciseSubmitCount;
    public int exerciseClickReadSubmitCount;
    public int exerciseListenReadSubmitCount;
    public int exerciseDubVideoSubmitCount;   // 配音视频回答提交量
    public int exerciseMixContentSubmitCount; // 混合作业回答提交量


    /**
     * Kept private behind the accessors below, unlike the public fields.
     */
    private OrganizationStudent organizationStudent;

    public OrganizationStudent getOrganizationStudent() {
        return organizationStudent;
    }

    public void setOrganizationStudent(OrganizationStudent organizationStudent) {
        this.organizationStudent = organizationStudent;
    }

    @Override
    public String toString() {
        // Prints every field, with organizationStudent printed through its own toString. A new
        // counter appears here only if appended by hand.
        return "StudentExerciseStat{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", alias='" + alias + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", exerciseSubmitCount=" + exerciseSubmitCount +
                ", exerciseClickReadSubmitCount=" + exerciseClickReadSubmitCount +
                ", exerciseListenReadSubmitCount=" + exerciseListenReadSubmitCount +
                ", exerciseDubVideoSubmitCount=" + exerciseDubVideoSubmitCount +
                ", exerciseMixContentSubmitCount=" + exerciseMixContentSubmitCount +
                ", organizationStudent=" + organizationStudent +
                '}';
    }
}
