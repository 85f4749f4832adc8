/*
 * Pairs an event template's id, rule type, title and cover with its event and task content.
 */
package com.zalbevia.teacher.response.vo.publish_event;

public class EventTemplate {

    public long id;
    public byte ruleType;
    public String title;
    public String coverUrl;

    public EventContent eventContent;
    public TaskContent taskContent;

}
