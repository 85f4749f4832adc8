package com.zalbevia.student.response.vo;

import java.util.List;

/**
 * Selects participants by organisation or by class. type holds TYPE_ORG or TYPE_CLASS and can be
 * null, and there is a separate id list for each kind.
 */
public class ParticipateConfig {

    public static final byte TYPE_ORG = 1;
    public static final byte TYPE_CLASS = 2;

    public Byte type; // 1-机构；2-班级

    public List<Long> orgIds;
    public List<Long> classIds;

}
