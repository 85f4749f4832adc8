/*
 * Wraps the play info of a video resource: size, format, duration and URL.
 */
package com.zalbevia.student.response.vo.interact_class;

public class Video {
    public PlayInfo playInfo;
}
