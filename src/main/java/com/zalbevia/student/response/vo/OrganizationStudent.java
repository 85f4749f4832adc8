/*
 * Mixes public fields (id, studentId) with private ones behind plain getters and setters. Nothing
 * here chooses between studentName and the student's own name, so that preference has to be
 * applied by whoever reads the record.
 */
package com.zalbevia.student.response.vo;

/**
 * A student's record inside an organization; studentName is the name the organization gave the
 * student and is preferred over the student's own name where it is set.
 */
public class OrganizationStudent {

    public int id;
    private int organizationId;
    public int studentId;
    private String studentName;

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
