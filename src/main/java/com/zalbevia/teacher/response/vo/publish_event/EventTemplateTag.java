/*
 * A tag with a string id and a display name.
 */
package com.zalbevia.teacher.response.vo.publish_event;

public class EventTemplateTag {

    public String id;
    public String name;
}
