/*
 * Node in an organization's file repository tree. TYPE_DIR nodes are non-leaf and TYPE_FILE nodes
 * are leaves, linked through parentId and rootId. Files point to content through fileId and file,
 * and fileType gives PPT, PDF or Word.
 */
package com.zalbevia.teacher.response.vo;

public class RepoNode {
    public static final byte STATUS_NORMAL = 1; //一般节点

    public static final byte TYPE_FILE = 1; // 叶节点
    public static final byte TYPE_DIR = 2; // 非叶节点

    //文件类型
    public static final byte FILE_TYPE_PPT = 1;
    public static final byte FILE_TYPE_PDF = 2;
    public static final byte FILE_TYPE_WORD = 3;


    public long id;
    public long orgId;
    public Long teacherId;
    public Long fileId;
    public Long parentId;
    public Long rootId;
    public byte type;
    public Byte fileType;
    public String title;
    public long createTime;
    public byte status;
    public LiveFile file;

    //native field
    public boolean isDeleted;   //本地删除
}
