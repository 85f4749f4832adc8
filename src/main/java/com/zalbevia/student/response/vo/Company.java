/*
 * Full record of a customer company: its identity and contacts, location, paid and trial periods,
 * purchased quotas and current usage, plus its organizations.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class Company {
    public int id;
    public String name; // 公司全称
    public String abbreviation; // 公司简称
    public String city;
    public String province;
    public String address;
    /**
     * Boxed, so a company without coordinates can carry null instead of 0.0.
     */
    public Double addressLongitude;
    public Double addressLatitude;
    public String contactName;
    public String contactNumber; //联系电话
    public String homepageUrl; // 首页完整链接
    public String logoUrl;
    public String info; // 公司信息描述,例:公司简介 or 育伴系统使用说明
    public long createTime;
    public Integer adminId;
    public byte paidType;//1-官方付费，2-自行付费
    public Integer customConfigId;//自定义配置id
    public int companyPackageId;
    public long paidStartTime;//付费开始时间
    public long paidEndTime;//付费结束时间
    public long trialStartTime;//试用开始时间
    public long trialEndTime;//试用结束时间
    public int paidStudentCount;//可参与学生
    public int paidOrgCount;//可创建校区
    public int paidPageCount;//可创建站点 ！！！废弃

    public long tokenExpireTime;//token过期时间

    /**
     * The usage counts are Integer, so null can mean "not filled in", while the paid quotas above
     * are int and default to 0.
     */
    public Integer usedPageCount;//已使用站点
    public Integer usedStudentCount;//已使用学生
    public Integer usedOrgCount;//已使用校区

    public String mobile;
    public Byte status;

    public List<Organization> orgList;
}
