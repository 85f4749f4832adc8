/*
 * Compact organization reference that pairs an organization's numeric id and name with the id of
 * an event.
 */
package com.zalbevia.teacher.response.vo;

public class OrgBreif {

    public int id;
    public String name;
    public long eventId;
}
