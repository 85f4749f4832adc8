/*
 * Plain data holder for a year-report entry: link, image, title and info text, a type byte, and a
 * sharePageType byte whose defined values are this class's three constants.
 */
package com.zalbevia.student.response.vo;

public class YearReport {

    /**
     * do not show any POP UP view 报告已被删除或不可见，虽然创建了年报，但是没有分享页
     */
    public static final byte SHARE_PAGE_TYPE_DO_NOT_SHARE = 1;

    /**
     * 2017 年报
     */
    public static final byte SHARE_PAGE_TYPE_YEAR_REPORT_2017 = 2;


    /**
     * 2018 年报
     */
    public static final byte SHARE_PAGE_TYPE_YEAR_REPORT_2018 = 3;

    public String iconUrl;

    public byte type;

    public byte sharePageType;

    public String title;

    public String info;

    public String webUrl;

    public String imgUrl;
}
