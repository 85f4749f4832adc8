package com.zalbevia.student.response.vo;

/**
 * Holds an organisation's profile: names, contact numbers, description, location, creation time,
 * status, logo and homepage. isShareEnabled is boxed, so it can be null as well as true or false.
 */
public class Organization {

    public int id;
    public String name;
    public String abbreviation;
    public String contactMobile;
    public String mobile;
    public String info;     //机构的描述
    public String address;  //机构所在地
    public long createTime;
    public byte status;
    public String logoUrl;        // 机构logo的地址
    public Boolean isShareEnabled;      // 是否通过industry打通共享内容
    public String homepageUrl;
}
