/*
 * Id, name and type behind plain accessors. The type is a byte meant to hold one of TagType's
 * values, but nothing here checks a value passed to setType.
 */
package com.zalbevia.student.response.vo.qb_question.vo;

/**
 * A question tag; type is one of TagType.
 */
public class Tag extends BaseVO {

    private long id;
    private String name;
    private byte type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
