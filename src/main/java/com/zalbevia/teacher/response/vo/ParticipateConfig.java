/*
 * Participation scope. With type TYPE_ORG the orgIds list applies, and with TYPE_CLASS classIds
 * applies; type is boxed and may be null.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class ParticipateConfig {
    public static final byte TYPE_ORG = 1;
    public static final byte TYPE_CLASS = 2;

    /**
     * 参与类型，1表示按照学校参与，2表示按照班级参与
     **/
    public Byte type;
    public List<Long> orgIds;
    public List<Long> classIds;
}
