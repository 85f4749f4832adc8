/*
 * Organization record with identity, contact and logo fields, plus its class list and its
 * teachers. organizationTeacher holds one teacher's membership row for it. isChecked and
 * nativeIsCached are marked native: they are kept on the device alongside the received data.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class Organization {
    public int id;
    public String name;
    public String info;
    public String address; // org address
    public String mobile; // contact mobile
    public int companyId;
    public List<Clazz> nativeClazzList;
    public List<Teacher> teachers;
    public long createTime;
    public String logoUrl;
    public Byte status;
    public OrganizationTeacher organizationTeacher;

    /************
     * native
     *************/
    public boolean isChecked;
    public boolean nativeIsCached;
}
