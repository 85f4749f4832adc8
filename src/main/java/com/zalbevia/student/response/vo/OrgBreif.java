package com.zalbevia.student.response.vo;

/**
 * Carries an organisation's id and name together with an eventId.
 */
public class OrgBreif {
    public int id;
    public String name;
    public long eventId;
}
