/*
 * Sets who may join an event. A byte type code picks the scope, and the class, company and
 * organisation id lists name the targets.
 */
package com.zalbevia.teacher.response.vo.publish_event;

import java.util.List;

public class ParticipateConfig {

    public static final byte TYPE_ORG_SINGLE = 1;
    public static final byte TYPE_CLASS_PARTIAL = 2;
    public static final byte TYPE_ORG_PARTIAL = 3;
    public static final byte TYPE_COMPANY_ORG_ALL = 4;
    public static final byte TYPE_OFFICIAL = 5;

    public Byte type;
    public List<Integer> classIds;
    // 目标公司id列表
    public List<Long> companyIds;
    // 目标机构id列表
    public List<Long> orgIds;

    public ParticipateConfig() {
    }

    /**
     * Sets only type and classIds; companyIds and orgIds stay null.
     */
    public ParticipateConfig(Byte type, List<Integer> classIds) {
        this.type = type;
        this.classIds = classIds;
    }
}
