/*
 * Plain record of one changelog entry, with its version code, kind, texts, creation time and
 * status.
 */
package com.zalbevia.student.response.vo;

public class Changelog {
    /**
     * The TYPE_* and STATUS_* bytes are the values stored in type and status.
     */
    public final static byte TYPE_STUDENT = 1;
    public final static byte TYPE_TEACHER = 2;
    public final static byte TYPE_COMPANY = 3;
    public final static byte STATUS_NORMAL = 1;

    public int id;
    public String versionCode; //版本号
    public byte type; //版本类型（1-TYPE_STUDENT，2-TYPE_TEACHER）
    public String title; //版本标题
    public String detail; //版本描述
    public String detailUrl; //版本描述具体页面地址，只定义了Content为url时，该字段才是必填
    public long createTime;
    public byte status; //版本状态（1-正常）
}
