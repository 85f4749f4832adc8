/*
 * A company account with paid quota and term, trial term, used counts, display details such as
 * abbreviation and logo, contact data, map coordinates and its organizations.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class Company {

    public int id;
    public String name;
    public Integer adminId;

    /**
     * 付费信息
     */
    public int paidOrgCount;
    public int paidStudentCount;
    public int paidPageCount;
    public long paidStartTime;
    public long paidEndTime;
    public byte paidType;

    public long trialStartTime;
    public long trialEndTime;


    /**
     * 已使用信息
     */
    public Integer usedOrgCount;
    public Integer usedStudentCount;
    public Integer usedPageCount;

    public long createTime;
    public long tokenExpireTime;
    public int companyPackageId;

    //H5界面公司名
    public String abbreviation;

    //H5界面logo
    public String logoUrl;

    //H5界面公司首页需要的信息
    public String province;

    public String city;

    public String info;

    public String address;

    public String contactName;

    public String contactNumber;

    public String mobile;

    public String homepageUrl;


    /**
    * status
    */
    public Byte status;

    public Integer customConfigId;

    /**
     * Nullable coordinates; both must be present before they can be used together as a point.
     */
    public Double addressLongitude;

    public Double addressLatitude;

    public List<Organization> orgList;

}
